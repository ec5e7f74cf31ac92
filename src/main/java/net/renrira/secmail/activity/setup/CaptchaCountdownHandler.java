/*
 * Updates the shared get-code button from countdown messages. A positive seconds count shows the
 * count with a fixed suffix, sets a waiting background and disables the button. A count of zero or
 * less restores the normal label and background and re-enables the button.
 */
package net.renrira.secmail.activity.setup;

import android.os.Handler;
import android.os.Message;

import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;

final class CaptchaCountdownHandler
extends Handler {
    CaptchaCountdownHandler() {
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Only what 0 is handled; any other value returns without touching the button.
        switch (message.what) {
            default: {
                return;
            }
            case 0: 
        }
        // Example: arg1 3 shows the text 3 plus the suffix and disables the button, while arg1 0
        // resets it.
        if (message.arg1 <= 0) {
            MailSecurityOpenActivity.checkCodeButton.setText(Secmail.appContext.getResources().getString(R.string.get_check_code));
            MailSecurityOpenActivity.checkCodeButton.setBackgroundResource(R.drawable.bg_login_normal);
            MailSecurityOpenActivity.checkCodeButton.setEnabled(true);
            return;
        }
        MailSecurityOpenActivity.checkCodeButton.setText(new StringBuilder(String.valueOf(String.valueOf(message.arg1))).append("\u79d2\u540e\u91cd\u53d1").toString());
        MailSecurityOpenActivity.checkCodeButton.setBackgroundResource(R.drawable.btn_waitting_checkcode);
        MailSecurityOpenActivity.checkCodeButton.setEnabled(false);
    }
}
