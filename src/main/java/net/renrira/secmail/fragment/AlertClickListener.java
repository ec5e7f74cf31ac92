/*
 * Forwards a click on one dialog item to the dialog's AlertItemListener with the item's index, or
 * dismisses the dialog when no callback is set.
 */
package net.renrira.secmail.fragment;

import android.view.View;

final class AlertClickListener implements View.OnClickListener {

  AlertClickListener(CustomAlertDialog customalertdialog, int i) {
    dialog = customalertdialog;
    which = i;
  }

  private final int which;
  final CustomAlertDialog dialog;

  public final void onClick(View view) {
    AlertItemListener listener = dialog.getCallback();
    if (listener != null) {
      listener.onItemClick(dialog, which);
    } else {
      dialog.dismiss();
    }
  }
}
