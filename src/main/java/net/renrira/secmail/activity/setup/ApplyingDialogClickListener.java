/*
 * Dismisses the applying dialog when one of its buttons is pressed, then tells the hosting
 * activity to cancel applying.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

final class ApplyingDialogClickListener implements DialogInterface.OnClickListener {
    final AccountSetupApplyingCertificate.ApplyingDialog dialog;

    ApplyingDialogClickListener(AccountSetupApplyingCertificate.ApplyingDialog applyingDialog) {
        this.dialog = applyingDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
        AccountSetupApplyingCertificate activity = (AccountSetupApplyingCertificate) this.dialog.getActivity();
        // If the dialog has no activity, getActivity() yields null and no cancel is requested.
        if (activity != null) {
            activity.cancelApplying();
        }
    }
}
