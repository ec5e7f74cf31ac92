/*
 * Maps each fast registration outcome to the activity. Cancel and start both dismiss the loading
 * view and switch to the SMS captcha step. Failures go to showRegisterError and success goes to
 * notifyRegisterResult, while finish and timeout only dismiss the loading view.
 */
package net.renrira.secmail.activity.setup;

import com.qihoo360.accounts.callbacks.SessionRequestListener;
import com.qihoo360.accounts.models.UserInfo;

/**
 * Result handler for fast registration; every outcome first ends the running registration.
 */
final class RegistCallback
implements SessionRequestListener {
    final MailSecurityFastRegistActivity activity;

    RegistCallback(MailSecurityFastRegistActivity mailSecurityFastRegistActivity) {
        this.activity = mailSecurityFastRegistActivity;
    }

    @Override
    public final void onFinish() {
        this.activity.registering = false;
        this.activity.dismissLoading();
    }

    @Override
    public final void onCancel() {
        this.activity.registering = false;
        this.activity.dismissLoading();
        this.activity.startSmsCaptcha();
    }

    @Override
    public final void onStart() {
        this.activity.registering = false;
        this.activity.dismissLoading();
        // onStart follows the same path as onCancel and moves to the SMS captcha step.
        this.activity.startSmsCaptcha();
    }

    @Override
    public final void onSuccess(UserInfo userInfo) {
        this.activity.registering = false;
        // Success leaves the loading view up while notifyRegisterResult runs.
        this.activity.notifyRegisterResult(userInfo);
    }

    @Override
    public final void onTimeout() {
        this.activity.registering = false;
        this.activity.dismissLoading();
    }

    @Override
    public final void onFailure(int errorType, int errorCode, String errorMessage) {
        this.activity.registering = false;
        this.activity.dismissLoading();
        this.activity.showRegisterError(errorType, errorCode, errorMessage);
    }
}
