/*
 * Serves as the account form host for the find-password screen. It returns the activity's account
 * config and settings and uses the activity as the auth callback. Three of the activity's views
 * fill form roles: captchaView as the cancel button, savePwdView as the progress view and
 * mobileView as the submit button. The other view getters and the task callback return null, the
 * input text is empty, and errors go to the activity's showStep. Form validity follows
 * networkAvailable, while isNetworkAvailable, isCancelable and isLoginInProgress are fixed at
 * false.
 */
package net.renrira.secmail.activity.setup;

import android.os.Looper;
import android.view.View;

import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.store.LocalAccountStore;

import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.accountui.AuthCallback;
import net.renrira.secmail.accountui.TaskCallback;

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
    public final AuthConfig getAccountInfo() {
        return this.activity.accountSdk;
    }

    @Override
    public final LocalAccountStore getAccountSettings() {
        return this.activity.accountConfig;
    }

    @Override
    public final AuthCallback getAuthCallback() {
        return this.activity;
    }

    @Override
    public final View getCancelButton() {
        return this.activity.captchaView;
    }

    @Override
    public final String getInputText() {
        // Returns an empty string rather than null, unlike BaseViewCallback.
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
        return this.activity.savePwdView;
    }

    @Override
    public final TaskCallback getTaskCallback() {
        // Null here, whereas BaseViewCallback hands out its activity as the task callback.
        return null;
    }

    @Override
    public final View getUserIdView() {
        return null;
    }

    @Override
    public final View getSubmitButton() {
        return this.activity.mobileView;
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
        return this.activity.networkAvailable;
    }

    @Override
    public final boolean isLoginInProgress() {
        return false;
    }

    @Override
    public final boolean isNetworkAvailable() {
        return false;
    }

    @Override
    public final void showErrorRes(int resId) {
        // The error resource id is passed unchanged to showStep.
        this.activity.showStep(resId);
    }

    @Override
    public final void showProgress() {
    }
}
