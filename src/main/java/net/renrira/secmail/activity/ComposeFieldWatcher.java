/*
 * Text watcher that checks again whether the compose screen's send actions should be enabled after
 * every text change; the before and after hooks do nothing.
 */
package net.renrira.secmail.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class ComposeFieldWatcher implements TextWatcher {

    final MessageCompose compose;

    ComposeFieldWatcher(MessageCompose compose) {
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
        // Runs on every keystroke, so the enable check follows the field's content with no delay.
        compose.checkAndEnableSendActions();
    }

}
