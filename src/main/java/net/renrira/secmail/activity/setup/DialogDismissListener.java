/*
 * Clears loginInProgress on the login screen so another attempt can begin; the dialog is not
 * dismissed here.
 */
package net.renrira.secmail.activity.setup;

import android.app.Dialog;

import net.renrira.secmail.view.OnDialogListener;

final class DialogDismissListener
implements OnDialogListener {
    final MailSecurityActivity activity;

    DialogDismissListener(MailSecurityActivity mailSecurityActivity) {
        this.activity = mailSecurityActivity;
    }

    @Override
    public final void onDialog(Dialog dialog) {
        this.activity.loginInProgress = false;
    }
}
