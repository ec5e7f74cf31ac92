/*
 * Clears only the registering flag on the SMS captcha screen. Unlike CaptchaDismissListener, it
 * does not dismiss the dialog.
 */
package net.renrira.secmail.activity.setup;

import android.app.Dialog;

import net.renrira.secmail.view.OnDialogListener;

final class CaptchaRetryDialogListener
implements OnDialogListener {
    final MailSecurityRegisterDownSmsCaptchaActivity activity;

    CaptchaRetryDialogListener(MailSecurityRegisterDownSmsCaptchaActivity mailSecurityRegisterDownSmsCaptchaActivity) {
        this.activity = mailSecurityRegisterDownSmsCaptchaActivity;
    }

    @Override
    public final void onDialog(Dialog dialog) {
        this.activity.registering = false;
    }
}
