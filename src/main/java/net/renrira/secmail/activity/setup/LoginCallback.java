package net.renrira.secmail.activity.setup;

import android.text.TextUtils;

import com.qihoo360.accounts.a.a.a.d;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.view.ToastHelper;

import org.json.JSONObject;

/**
 * Result handler for the account login request on the security screen.
 */
final class LoginCallback
implements d {
    final MailSecurityActivity activity;

    LoginCallback(MailSecurityActivity mailSecurityActivity) {
        this.activity = mailSecurityActivity;
    }

    @Override
    public final void a(String accountName, String serverHost) {
        // Every outcome first calls access$3700, and all but the user-info case also dismiss the
        // loading view.
        MailSecurityActivity.access$3700(this.activity);
        this.activity.dismissLoading();
        if (TextUtils.isEmpty(serverHost)) {
            // Fall back to the webmail host of the account's domain
            String accountText = this.activity.accountInput.a().toString();
            serverHost = "http://mail." + accountText.substring(accountText.indexOf("@") + 1, accountText.length());
        }
        BrowserHelper.setServerHost(serverHost);
        BrowserHelper.setAccountName(accountName);
        // The dialog is kept on the activity so later handlers can dismiss it.
        this.activity.errorDialog = BrowserHelper.createDialog(this.activity, this.activity, 1, 10002, 20109, "");
    }

    @Override
    public final void b() {
        MailSecurityActivity.access$3700(this.activity);
        this.activity.dismissLoading();
        MailSecurityActivity.access$4500(this.activity);
        ToastHelper.getInstance(this.activity).showShortResource(R.string.qihoo_accounts_login_error_captcha);
    }

    @Override
    public final void a() {
        MailSecurityActivity.access$3700(this.activity);
        this.activity.dismissLoading();
        MailSecurityActivity.access$4500(this.activity);
    }

    @Override
    public final void a(com.qihoo360.accounts.a.a.b.b userInfo) {
        MailSecurityActivity.access$3700(this.activity);
        MailSecurityActivity.access$4000(this.activity, userInfo);
    }

    @Override
    public final void a(int errorType, int errorCode, String errorMessage, JSONObject errorData) {
        MailSecurityActivity.access$3700(this.activity);
        this.activity.dismissLoading();
        MailSecurityActivity.access$3800(this.activity, errorType, errorCode, errorMessage, errorData);
    }
}
