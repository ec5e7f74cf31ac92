/*
 * Re-validates the outgoing-server fields after every edit of a watched field. The before and
 * during callbacks are empty, so validation only ever sees the finished text.
 */
package net.renrira.secmail.activity.setup;

import android.text.Editable;
import android.text.TextWatcher;

final class OutgoingTextWatcher implements TextWatcher {
    final AccountSetupOutgoing activity;

    OutgoingTextWatcher(AccountSetupOutgoing activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.activity.validateFields();
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
