/*
 * Positive-button handler: dismisses RegisterIbcDialogFragment, then calls onCancelled on its
 * activity as a RegisterIbcConfirmListener.
 */
package net.renrira.secmail.fragment;

import android.content.DialogInterface;

final class RegisterIbcPositiveListener implements DialogInterface.OnClickListener {
    final RegisterIbcDialogFragment fragment;

    RegisterIbcPositiveListener(RegisterIbcDialogFragment rid) {
        fragment = rid;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
        // The activity must implement RegisterIbcConfirmListener, since the cast comes before the
        // null check, which only covers a fragment without an activity.
        RegisterIbcConfirmListener realReceiver = (RegisterIbcConfirmListener) fragment.getActivity();
        if (realReceiver != null) {
            String uid = fragment.userId;
            realReceiver.onCancelled();
        }
    }
}
