package net.renrira.secmail.activity.setup;

import android.widget.EditText;

import com.qihoo360.accounts.callbacks.SessionRequestListener;
import com.qihoo360.accounts.models.UserInfo;

import net.renrira.secmail.helper.BrowserHelper;

/**
 * 短信验证码请求回调
 */
final class RegisterSmsCaptchaCallback implements SessionRequestListener {
	
	/**
	 * Mirrors RegisterSmsCaptchaListener, but ends the SMS request and calls finishSmsRequest instead of
	 * the register steps.
	 */
	final MailSecurityRegisterDownSmsCaptchaActivity activity;
    
	RegisterSmsCaptchaCallback(MailSecurityRegisterDownSmsCaptchaActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onStart() {
        // This outcome also puts the keyboard on the code field and closes the loading dialog; the other
        // outcomes leave the dialog alone.
        this.activity.sending = false;
        this.activity.finishSmsRequest();
        MailSecurityRegisterDownSmsCaptchaActivity activity = this.activity;
        EditText captchaText = this.activity.captchaEdit;
        BrowserHelper.showSoftInput(activity, captchaText);
        // Assumes loadingDialog has been set on the activity by the time this outcome fires.
        BrowserHelper.hideDialog(this.activity, this.activity.loadingDialog);
    }

    @Override
    public void onCancel() {
    	this.activity.sending = false;
        this.activity.finishSmsRequest();
    }

    @Override
    public void onFinish() {
    	this.activity.sending = false;
        this.activity.finishSmsRequest();
    }

    @Override
    public void onTimeout() {
    	this.activity.sending = false;
        this.activity.finishSmsRequest();
    }

    @Override
    public void onFailure(int code, int enCode, String response) {
    	this.activity.sending = false;
        this.activity.finishSmsRequest();
        // The SMS request is finished before the code, enCode and response are passed on for
        // handling.
        this.activity.showSmsError(code, enCode, response);
    }

    @Override
    public void onSuccess(UserInfo info) {
        this.activity.sending = false;
        // Like the register listener, this path skips finishSmsRequest and passes info on.
        this.activity.notifyRegisterResult(info);
    }
}
