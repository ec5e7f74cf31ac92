package net.renrira.secmail.accountui;

import android.os.Looper;
import android.view.View;

/**
 * Contract between an account form and the code that drives it: views, progress control, callbacks
 * and validation state.
 */
public interface AccountFormHost {

    View getProgressView();
    Looper getMainLooper();
    com.qihoo360.accounts.a.a.c.b getAccountInfo();
    AuthCallback getAuthCallback();
    TaskCallback getTaskCallback();
    void showProgress();
    void dismissProgress();

    com.qihoo360.accounts.b.a.b getAccountSettings();

    /**
     * Lets callers skip submitting again while a login is already running.
     */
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
