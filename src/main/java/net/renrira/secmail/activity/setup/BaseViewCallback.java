/*
 * Serves as the account form host for the base security screen. It hands out the activity's
 * account config, UI config and main looper, and uses the activity itself as both the auth
 * callback and the task callback. It exposes no form views: every view getter returns null, the
 * input text is null, and the progress and error hooks do nothing. isNetworkAvailable,
 * isCancelable and isLoginInProgress are fixed at false.
 */
package net.renrira.secmail.activity.setup;

import android.os.Looper;
import android.view.View;

import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.store.LocalAccountStore;

import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.accountui.AuthCallback;
import net.renrira.secmail.accountui.TaskCallback;

final class BaseViewCallback
implements AccountFormHost {
    final MailSecurityBaseActivity activity;

    BaseViewCallback(MailSecurityBaseActivity mailSecurityBaseActivity) {
        this.activity = mailSecurityBaseActivity;
    }

    @Override
    public final void dismissProgress() {
    }

    @Override
    public final AuthConfig getAccountInfo() {
        // The activity's accountSdk field is returned as the AuthConfig.
        return this.activity.accountSdk;
    }

    @Override
    public final LocalAccountStore getAccountSettings() {
        return this.activity.uiConfig;
    }

    @Override
    public final AuthCallback getAuthCallback() {
        return this.activity;
    }

    @Override
    public final View getCancelButton() {
        return null;
    }

    @Override
    public final String getInputText() {
        return null;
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
        return null;
    }

    @Override
    public final TaskCallback getTaskCallback() {
        return this.activity;
    }

    @Override
    public final View getUserIdView() {
        return null;
    }

    @Override
    public final View getSubmitButton() {
        return null;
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
        // Validity follows the activity's networkAvailable field, so the activity must keep that
        // field current.
        return this.activity.networkAvailable;
    }

    @Override
    public final boolean isLoginInProgress() {
        return false;
    }

    @Override
    public final boolean isNetworkAvailable() {
        // Fixed at false whatever the activity's flag says; only isFormValid reads
        // networkAvailable.
        return false;
    }

    @Override
    public final void showErrorRes(int resId) {
    }

    @Override
    public final void showProgress() {
    }
}
