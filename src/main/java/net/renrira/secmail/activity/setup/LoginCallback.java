/*
 * Turns each login outcome into screen behavior. Success passes the user info to
 * notifyAccountResult, errors go to showLoginError, and both captcha cases restart the account
 * check. An inactive email records the server host and account name in BrowserHelper and shows an
 * error dialog with buttons.
 */
package net.renrira.secmail.activity.setup;

import android.text.TextUtils;

import com.qihoo360.accounts.callbacks.LoginListener;
import com.qihoo360.accounts.models.UserInfo;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.view.ToastHelper;

import org.json.JSONObject;

final class LoginCallback
implements LoginListener {
    final MailSecurityActivity activity;

    LoginCallback(MailSecurityActivity mailSecurityActivity) {
        this.activity = mailSecurityActivity;
    }

    @Override
    public final void onEmailNotActive(String accountName, String serverHost) {
        // Every outcome first ends the running login, and all but the user-info case also dismiss the
        // loading view.
        this.activity.loginInProgress = false;
        this.activity.dismissLoading();
        if (TextUtils.isEmpty(serverHost)) {
            // Fall back to the webmail host of the account's domain
            String accountText = this.activity.accountInput.getAccount().toString();
            // The domain is everything after the first '@' in the account text. With no '@',
            // indexOf returns -1 and the whole account text follows the prefix.
            serverHost = "http://mail." + accountText.substring(accountText.indexOf("@") + 1, accountText.length());
        }
        BrowserHelper.setServerHost(serverHost);
        BrowserHelper.setAccountName(accountName);
        // The dialog is stored in the activity's errorDialog field.
        this.activity.errorDialog = BrowserHelper.showErrorDialogWithButtons(this.activity, this.activity, 1, 10002, 20109, "");
    }

    @Override
    public final void onCaptchaError() {
        this.activity.loginInProgress = false;
        this.activity.dismissLoading();
        this.activity.startAccountCheck();
        // Unlike onNeedCaptcha, a wrong captcha also shows a short toast.
        ToastHelper.getInstance(this.activity).showShortResource(R.string.qihoo_accounts_login_error_captcha);
    }

    @Override
    public final void onNeedCaptcha() {
        this.activity.loginInProgress = false;
        this.activity.dismissLoading();
        this.activity.startAccountCheck();
    }

    @Override
    public final void onLoginSuccess(UserInfo userInfo) {
        this.activity.loginInProgress = false;
        this.activity.notifyAccountResult(userInfo);
    }

    @Override
    public final void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorData) {
        this.activity.loginInProgress = false;
        this.activity.dismissLoading();
        this.activity.showLoginError(errorType, errorCode, errorMessage, errorData);
    }
}
