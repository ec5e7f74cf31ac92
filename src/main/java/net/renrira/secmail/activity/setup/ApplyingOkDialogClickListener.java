/*
 * Dismisses the success dialog when a button is pressed, then finishes account setup on the
 * activity passed in at construction.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

final class ApplyingOkDialogClickListener implements DialogInterface.OnClickListener {
    private final AccountSetupApplyingCertificate certificate;
    final AccountSetupApplyingCertificate.ApplyingOkDialog dialog;

    ApplyingOkDialogClickListener(AccountSetupApplyingCertificate.ApplyingOkDialog applyingOkDialog, AccountSetupApplyingCertificate accountSetupApplyingCertificate) {
        this.dialog = applyingOkDialog;
        this.certificate = accountSetupApplyingCertificate;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
        // This uses the stored activity, not one looked up from the dialog, so no null check is
        // needed before finishSetup.
        this.certificate.finishSetup();
    }
}
