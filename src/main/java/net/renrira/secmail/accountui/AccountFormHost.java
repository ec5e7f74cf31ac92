/*
 * Contract an account form screen gives to shared logic: its progress view and main looper, auth
 * configuration and stored account settings, both callbacks, the input views and buttons, and
 * checks for form validity, network and a login in progress, with showErrorRes reporting errors by
 * resource id.
 */
package net.renrira.secmail.accountui;

import android.os.Looper;
import android.view.View;

import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.store.LocalAccountStore;

public interface AccountFormHost {

    View getProgressView();
    Looper getMainLooper();
    AuthConfig getAccountInfo();
    AuthCallback getAuthCallback();
    TaskCallback getTaskCallback();
    void showProgress();
    void dismissProgress();

    LocalAccountStore getAccountSettings();

    boolean isLoginInProgress();
    boolean isCancelable();

    String getInputText();

    View getOldPasswordView();
    View getNewPasswordView();
    View getRepeatPasswordView();
    View getUserIdView();

    View getSubmitButton();
    View getCancelButton();

    boolean isFormValid();
    boolean isNetworkAvailable();
    void showErrorRes(int resId);
}
