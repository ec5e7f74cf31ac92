/*
 * Closes the SMS captcha screen's dialog and clears the activity's sending flag, so the activity
 * no longer treats a send as running.
 */
package net.renrira.secmail.activity.setup;

import android.app.Dialog;

import net.renrira.secmail.view.OnDialogListener;

final class CaptchaDismissListener
implements OnDialogListener {
    final MailSecurityRegisterDownSmsCaptchaActivity activity;

    CaptchaDismissListener(MailSecurityRegisterDownSmsCaptchaActivity mailSecurityRegisterDownSmsCaptchaActivity) {
        this.activity = mailSecurityRegisterDownSmsCaptchaActivity;
    }

    @Override
    public final void onDialog(Dialog dialog) {
        dialog.dismiss();
        this.activity.sending = false;
    }
}
