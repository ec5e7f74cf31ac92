package net.renrira.secmail.activity.setup;

import android.os.Looper;
import android.view.View;

import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.accountui.AuthCallback;
import net.renrira.secmail.accountui.TaskCallback;

/**
 * Form host for the find-password screen, exposing only its cancel, submit and progress views.
 */
final class FindPwdViewCallback
implements AccountFormHost {
    final MailSecurityFindPwdActivity activity;

    FindPwdViewCallback(MailSecurityFindPwdActivity mailSecurityFindPwdActivity) {
        this.activity = mailSecurityFindPwdActivity;
    }

    @Override
    public final void dismissProgress() {
    }

    @Override
    public final com.qihoo360.accounts.a.a.c.b getAccountInfo() {
        return this.activity.accountInfo;
    }

    @Override
    public final com.qihoo360.accounts.b.a.b getAccountSettings() {
        return this.activity.accountSettings;
    }

    @Override
    public final AuthCallback getAuthCallback() {
        return this.activity;
    }

    @Override
    public final View getCancelButton() {
        return this.activity.cancelButton;
    }

    @Override
    public final String getInputText() {
        // Returns an empty string, not null, for the input text.
        return "";
    }

    @Override
    public final Looper getMainLooper() {
        return this.activity.getMainLooper();
    }

    @Override
    public final View getNewPasswordView() {
        return null;
    }

    @Override
    public final View getOldPasswordView() {
        return null;
    }

    @Override
    public final View getProgressView() {
        // Progress is exposed as a view, yet showProgress and dismissProgress do nothing
        // themselves.
        return this.activity.progressView;
    }

    @Override
    public final TaskCallback getTaskCallback() {
        // There is no task callback here, unlike the base host.
        return null;
    }

    @Override
    public final View getUserIdView() {
        return null;
    }

    @Override
    public final View getSubmitButton() {
        return this.activity.submitButton;
    }

    @Override
    public final View getRepeatPasswordView() {
        return null;
    }

    @Override
    public final boolean isCancelable() {
        return false;
    }

    @Override
    public final boolean isFormValid() {
        return this.activity.formValid;
    }

    @Override
    public final boolean isLoginInProgress() {
        return false;
    }

    @Override
    public final boolean isNetworkAvailable() {
        // Reports the network as always unavailable, the same as the base host.
        return false;
    }

    @Override
    public final void showErrorRes(int resId) {
        MailSecurityFindPwdActivity.access$3700(this.activity, resId);
    }

    @Override
    public final void showProgress() {
    }
}
