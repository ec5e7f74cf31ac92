/*
 * Handles the negative button of a ConfirmationDialogFragment: dismisses the dialog, then calls
 * onCancel on the hosting activity, which must implement ConfirmationCallback or the cast throws;
 * a null activity skips the callback.
 */
package net.renrira.secmail.fragment;

import android.content.DialogInterface;

final class ConfirmNegativeClickListener implements DialogInterface.OnClickListener {

  ConfirmNegativeClickListener(ConfirmationDialogFragment confirmationDialogFragment) {
    fragment = confirmationDialogFragment;
  }

  final ConfirmationDialogFragment fragment;

  public final void onClick(DialogInterface dialogInterface, int i) {
    fragment.dismiss();
    ConfirmationCallback listener = (ConfirmationCallback) fragment.getActivity();
    if (listener != null) {
      listener.onCancel();
    }
  }
}
