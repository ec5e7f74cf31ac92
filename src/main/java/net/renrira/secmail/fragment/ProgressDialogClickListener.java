/*
 * Handles a progress dialog's button click. It dismisses the dialog, then notifies the activity if
 * it implements ProgressDialogCallback, and also the fragment's own listener. For one click both
 * can be called, in that order, or neither.
 */
package net.renrira.secmail.fragment;

import android.content.DialogInterface;

final class ProgressDialogClickListener implements DialogInterface.OnClickListener {
    final ProgressDialogFragment fragment;

    ProgressDialogClickListener(ProgressDialogFragment f) {
        fragment = f;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
        if (fragment.getActivity() != null && fragment.getActivity() instanceof ProgressDialogCallback) {
            ((ProgressDialogCallback) fragment.getActivity()).onProgressDialogDismissed(fragment);
        }

        if (fragment.listener != null) {
            fragment.listener.onProgressDialogDismissed(fragment);
        }
    }
}
