/*
 * Listens for the result of the login screen's account check. A close falls back to the default
 * error message, and an open hands the received payload to the activity's showCaptcha.
 */
package net.renrira.secmail.activity.setup;

import com.qihoo360.accounts.callbacks.ConnectionListener;
import com.qihoo360.accounts.models.RawPayload;

/**
 * Callback of the captcha request; both outcomes first end the running request.
 */
final class LoginActionCallback
implements ConnectionListener {
    final MailSecurityActivity activity;

    LoginActionCallback(MailSecurityActivity mailSecurityActivity) {
        this.activity = mailSecurityActivity;
    }

    @Override
    public final void onClose() {
        this.activity.accountCheckRunning = false;
        this.activity.showDefaultError();
    }

    @Override
    public final void onOpen(RawPayload captcha) {
        this.activity.accountCheckRunning = false;
        this.activity.showCaptcha(captcha);
    }
}
