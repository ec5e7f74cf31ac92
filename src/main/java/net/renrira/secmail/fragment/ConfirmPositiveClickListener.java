/*
 * Handles the positive button of a ConfirmationDialogFragment: dismisses the dialog, then calls
 * onConfirm on the hosting activity, which must implement ConfirmationCallback or the cast throws;
 * a null activity skips the callback.
 */
package net.renrira.secmail.fragment;

import android.content.DialogInterface;

final class ConfirmPositiveClickListener implements DialogInterface.OnClickListener {

  ConfirmPositiveClickListener(ConfirmationDialogFragment confirmationDialogFragment) {
    fragment = confirmationDialogFragment;
  }

  final ConfirmationDialogFragment fragment;

  public final void onClick(DialogInterface dialogInterface, int i) {
    fragment.dismiss();
    ConfirmationCallback listener = (ConfirmationCallback) fragment.getActivity();
    if (listener != null) {
      listener.onConfirm();
    }
  }
}
