/*
 * Handles the outcomes of a login request made from MailSecuritySetupActivity. Each callback
 * clears isLoggingIn, and each failure path closes the loading dialog. onEmailNotActive also keeps
 * the error dialog it opens in unboundDialog, and onCaptchaError shows a toast. onLoginSuccess
 * leaves the dialog to notifyLoginResult.
 */
package net.renrira.secmail.activity.setup;

import com.qihoo360.accounts.callbacks.LoginListener;
import com.qihoo360.accounts.models.UserInfo;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.view.ToastHelper;

import org.json.JSONObject;

/**
 * 解绑请求回调
 */
final class SetupAccountCallback implements LoginListener {

	final MailSecuritySetupActivity activity;
    
	SetupAccountCallback(MailSecuritySetupActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onNeedCaptcha() {
        this.activity.isLoggingIn = false;
        this.activity.dismissLoadingDialog();
    }

    @Override
    public void onEmailNotActive(String tip, String captchaImgUrl) {
    	this.activity.isLoggingIn = false;
        this.activity.dismissLoadingDialog();
        this.activity.unboundDialog = BrowserHelper.showErrorDialogWithButtons(this.activity, this.activity, 1, 10002, 20109, "");
    }

    @Override
    public void onCaptchaError() {
    	this.activity.isLoggingIn = false;
        this.activity.dismissLoadingDialog();
        ToastHelper.getInstance(this.activity).showShortResource(R.string.qihoo_accounts_login_error_captcha);
    }

    @Override
    public void onLoginSuccess(UserInfo info) {
    	this.activity.isLoggingIn = false;
    	// Unlike the failure paths, this path does not close the loading dialog.
    	this.activity.notifyLoginResult(info);
    }

    @Override
    public void onLoginError(int code, int enCode, String response, JSONObject json) {
    	this.activity.isLoggingIn = false;
    	this.activity.dismissLoadingDialog();
    	this.activity.showLoginError(code, enCode, response, json);
    }
}
