/*
 * Forwards a confirm click to the dialog's current listener, if any, passing the dialog and the
 * input text with surrounding whitespace trimmed, e.g. "  abc " becomes "abc".
 */
package net.renrira.secmail.fragment;

import android.view.View;
import android.widget.EditText;

final class ConfirmClickListener implements View.OnClickListener {
    private final int position;
    final CustomUnboundDialog dialog;
    private final EditText input;
    ConfirmClickListener(CustomUnboundDialog dialog, int position, EditText input) {
        this.dialog = dialog;
        this.position = position;
        this.input = input;
    }
    @Override
    public final void onClick(View v) {
        InputDialogListener listener = dialog.getListener();
        if (listener != null) {
            // Text is read at click time, not when this listener is built.
            listener.onConfirm(this.dialog, input.getText().toString().trim());
        }
    }
}
