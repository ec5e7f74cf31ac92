package net.renrira.secmail.activity.setup;

import android.widget.EditText;

import net.renrira.secmail.helper.BrowserHelper;

/**
 * 短信验证码请求回调
 */
final class RegisterSmsCaptchaCallback implements com.qihoo360.accounts.a.a.a.b {
	
	/**
	 * Mirrors RegisterSmsCaptchaListener, but calls access$4000 and finishSmsRequest instead of
	 * the register steps.
	 */
	final MailSecurityRegisterDownSmsCaptchaActivity activity;
    
	RegisterSmsCaptchaCallback(MailSecurityRegisterDownSmsCaptchaActivity activity) {
		this.activity = activity;
	}

	@Override
    public void a() {
        // This outcome also resets BrowserHelper state and closes the loading dialog; the other
        // outcomes leave the dialog alone.
        MailSecurityRegisterDownSmsCaptchaActivity.access$4000(this.activity);
        this.activity.finishSmsRequest();
        MailSecurityRegisterDownSmsCaptchaActivity activity = this.activity;
        EditText captchaText = this.activity.captchaEdit;
        BrowserHelper.resetState();
        // Assumes loadingDialog has been set on the activity by the time this outcome fires.
        BrowserHelper.closeDialog(this.activity, this.activity.loadingDialog);
    }

    @Override
    public void b() {
    	MailSecurityRegisterDownSmsCaptchaActivity.access$4000(this.activity);
        this.activity.finishSmsRequest();
    }

    @Override
    public void c() {
    	MailSecurityRegisterDownSmsCaptchaActivity.access$4000(this.activity);
        this.activity.finishSmsRequest();
    }

    @Override
    public void d() {
    	MailSecurityRegisterDownSmsCaptchaActivity.access$4000(this.activity);
        this.activity.finishSmsRequest();
    }

    @Override
    public void a(int code, int enCode, String response) {
    	MailSecurityRegisterDownSmsCaptchaActivity.access$4000(this.activity);
        this.activity.finishSmsRequest();
        // The SMS request is finished before the code, enCode and response are passed on for
        // handling.
        MailSecurityRegisterDownSmsCaptchaActivity.access$4100(this.activity, code, enCode, response);
    }

    @Override
    public void a(com.qihoo360.accounts.a.a.b.b info) {
        MailSecurityRegisterDownSmsCaptchaActivity.access$4000(this.activity);
        // Like the register listener, this path skips finishSmsRequest and passes info to
        // access$3900.
        MailSecurityRegisterDownSmsCaptchaActivity.access$3900(this.activity, info);;
    }
}
