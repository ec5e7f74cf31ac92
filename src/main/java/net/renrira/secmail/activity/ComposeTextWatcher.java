/*
 * Text watcher that refreshes the compose screen's crypto status through updateCryptoStatus on
 * every text change; the before and after hooks do nothing.
 */
package net.renrira.secmail.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class ComposeTextWatcher implements TextWatcher {

    final MessageCompose compose;

    ComposeTextWatcher(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void afterTextChanged(Editable p1) {

    }

    @Override
    public final void beforeTextChanged(CharSequence p1, int p2, int p3,
            int p4) {
    }

    @Override
    public final void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
        // Called per keystroke, so the crypto status always matches the current text.
        compose.updateCryptoStatus();
    }
}
