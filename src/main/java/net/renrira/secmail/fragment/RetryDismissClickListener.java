package net.renrira.secmail.fragment;

import android.view.View;

final class RetryDismissClickListener implements View.OnClickListener {

  RetryDismissClickListener(ConfirmRetryDialog confirmRetrydialog, int i) {
    dialog = confirmRetrydialog;
    requestCode = i;
  }

  private final int requestCode;
  final ConfirmRetryDialog dialog;

  /**
   * Only dismisses; the callback's onCancel is never called here.
   */
  public final void onClick(View view) {
    if (ConfirmRetryDialog.getCallback(dialog) != null) {
    }
    dialog.dismiss();
  }
}
