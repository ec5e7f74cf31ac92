/*
 * On click, calls onRetry on the dialog's RetryCallback if one is set, then dismisses the dialog
 * in every case, so the retry starts before the dialog closes.
 */
package net.renrira.secmail.fragment;

import android.view.View;

final class RetryConfirmClickListener implements View.OnClickListener {

  RetryConfirmClickListener(ConfirmRetryDialog confirmRetrydialog, int i) {
    dialog = confirmRetrydialog;
    requestCode = i;
  }

  private final int requestCode;
  final ConfirmRetryDialog dialog;

  public final void onClick(View view) {
    RetryCallback callback = dialog.getCallback();
    if (callback != null) {
      callback.onRetry();
    }
    dialog.dismiss();
  }
}
