package net.renrira.secmail.activity.setup;

import android.os.Bundle;

import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.accountui.AuthCallback;
import net.renrira.secmail.accountui.TaskCallback;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.helper.BrowserHelper;

/**
 * Shared base for the account screens: empty callback defaults and SDK setup in onCreate.
 */
public abstract class MailSecurityBaseActivity extends K9Activity implements AuthCallback, TaskCallback {

	/**
	 * Highest remaining-attempts count that replaces the login error message.
	 */
	protected static final int RETRY_LIMIT = 5;
	protected static final String DEFAULT_SOURCE = "s";

	boolean networkAvailable = false;
	protected com.qihoo360.accounts.b.a.b uiConfig;
	protected com.qihoo360.accounts.a.a.c.b accountSdk;

	@Override
	public void onResult(com.qihoo360.accounts.a.a.b.b result) {}

	@Override
	public void onPrepare() {}

	@Override
	public void onComplete(com.qihoo360.accounts.a.a.b.b result) {}

	@Override
	public void onError(String message) {}

	protected AccountFormHost accountCallback = new BaseViewCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Network state is sampled once at creation and not refreshed.
		networkAvailable = BrowserHelper.isNetworkOn(this);
		uiConfig = new com.qihoo360.accounts.b.a.b();
		uiConfig.a("qihoo360_accounts_ui");
		// Subclasses rely on accountSdk being non-null only after super.onCreate has run.
		accountSdk = new com.qihoo360.accounts.a.a.c.b("YOUR_APP_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");
	}
}
