/*
 * Forwards a cancel click to whatever listener the dialog holds at click time, and does nothing
 * when it has none.
 */
package net.renrira.secmail.fragment;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final CustomUnboundDialog dialog;
    private final int position;
    CancelClickListener(CustomUnboundDialog dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }
    @Override
    public final void onClick(View v) {
        InputDialogListener listener = dialog.getListener();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
