/*
 * Dismisses the fast registration dialog and clears registering, so the activity no longer counts
 * a registration as running.
 */
package net.renrira.secmail.activity.setup;

import android.app.Dialog;

import net.renrira.secmail.view.OnDialogListener;

final class RegistDialogListener
implements OnDialogListener {
    final MailSecurityFastRegistActivity activity;

    RegistDialogListener(MailSecurityFastRegistActivity mailSecurityFastRegistActivity) {
        this.activity = mailSecurityFastRegistActivity;
    }

    @Override
    public final void onDialog(Dialog dialog) {
        dialog.dismiss();
        this.activity.registering = false;
    }
}
