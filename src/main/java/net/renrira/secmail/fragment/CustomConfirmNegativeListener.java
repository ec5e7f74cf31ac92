/*
 * Handles the negative button of a CustomConfirmDialog: passes the dialog and the value given at
 * construction to onNegative when a callback is set, then dismisses the dialog in every case.
 */
package net.renrira.secmail.fragment;

import android.view.View;

final class CustomConfirmNegativeListener implements View.OnClickListener {

  CustomConfirmNegativeListener(CustomConfirmDialog customConfirmDialog, int i) {
    dialog = customConfirmDialog;
    which = i;
  }

  private final int which;
  final CustomConfirmDialog dialog;

  public final void onClick(View view) {
    CustomConfirmListener listener = dialog.getCallback();
    if (listener != null) {
      listener.onNegative(dialog, which);
    }
    dialog.dismiss();
  }
}
