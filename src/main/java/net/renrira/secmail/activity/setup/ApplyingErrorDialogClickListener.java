/*
 * Closes the error dialog of the certificate-applying screen when any of its buttons is pressed;
 * which button does not matter, and nothing else happens.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

final class ApplyingErrorDialogClickListener implements DialogInterface.OnClickListener {
    final AccountSetupApplyingCertificate.ErrorDialog dialog;

    ApplyingErrorDialogClickListener(AccountSetupApplyingCertificate.ErrorDialog errorDialog) {
        this.dialog = errorDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
