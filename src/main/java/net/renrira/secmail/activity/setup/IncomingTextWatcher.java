/*
 * Re-runs field validation on the incoming-server setup screen after every edit of a watched text
 * field. The before and during callbacks do nothing, so validation always sees the finished text.
 */
package net.renrira.secmail.activity.setup;

import android.text.Editable;
import android.text.TextWatcher;

final class IncomingTextWatcher implements TextWatcher {
    final AccountSetupIncoming incoming;

    IncomingTextWatcher(AccountSetupIncoming incoming2) {
        this.incoming = incoming2;
    }

    public final void beforeTextChanged(CharSequence s, int start, int before,
                                        int count) {
    }

    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
    }

    public final void afterTextChanged(Editable s) {
        this.incoming.validateFields();
    }
}
