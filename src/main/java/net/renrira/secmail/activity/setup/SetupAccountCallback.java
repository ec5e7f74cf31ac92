package net.renrira.secmail.activity.setup;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.view.ToastHelper;

import org.json.JSONObject;

/**
 * 解绑请求回调
 */
final class SetupAccountCallback implements com.qihoo360.accounts.a.a.a.d {

	final MailSecuritySetupActivity activity;
    
	SetupAccountCallback(MailSecuritySetupActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void a() {
        MailSecuritySetupActivity.access$3700(this.activity);
        this.activity.dismissLoadingDialog();
    }

    @Override
    public void a(String tip, String captchaImgUrl) {
    	MailSecuritySetupActivity.access$3700(this.activity);
        this.activity.dismissLoadingDialog();
        // The returned dialog is kept in unboundDialog so the activity can refer to it later. tip
        // and captchaImgUrl are not used here.
        this.activity.unboundDialog = BrowserHelper.showDialog(this.activity, this.activity, 1, 10002, 20109, "");
    }

    @Override
    public void b() {
    	MailSecuritySetupActivity.access$3700(this.activity);
        this.activity.dismissLoadingDialog();
        ToastHelper.getInstance(this.activity).showShortResource(R.string.qihoo_accounts_login_error_captcha);
    }

    @Override
    public void a(com.qihoo360.accounts.a.a.b.b info) {
    	MailSecuritySetupActivity.access$3700(this.activity);
    	// This path does not dismiss the loading dialog, unlike the other outcomes.
    	MailSecuritySetupActivity.access$4000(this.activity, info);
    }

    @Override
    public void a(int code, int enCode, String response, JSONObject json) {
    	MailSecuritySetupActivity.access$3700(this.activity);
    	this.activity.dismissLoadingDialog();
    	// The loading dialog is dismissed before the error and its JSON are handed on for
    	// handling.
    	MailSecuritySetupActivity.access$3800(this.activity, code, enCode, response, json);
    }
}
