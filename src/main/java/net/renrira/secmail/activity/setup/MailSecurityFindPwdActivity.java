/*
 * Runs a three-page password recovery by mobile number. bindViews finds the pages and gives each
 * of the three recovery views the same form host. showStep shows one page at a time. goBack,
 * reached from the top back button and the Back key, moves from page three to two to one and then
 * finishes. A result shows a success toast and closes the screen, and onDestroy dismisses each
 * view before the superclass runs.
 */
package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.store.LocalAccountStore;

import net.renrira.secmail.R;
import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.accountui.AuthCallback;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.view.FindPwdByMobileCaptchaView;
import net.renrira.secmail.view.FindPwdByMobileSavePwdView;
import net.renrira.secmail.view.FindPwdByMobileView;
import net.renrira.secmail.view.ToastHelper;

public class MailSecurityFindPwdActivity extends K9Activity implements View.OnClickListener, AuthCallback {

	protected LocalAccountStore accountConfig;
	protected AuthConfig accountSdk;
	/**
	 * Read once in onCreate and not refreshed later.
	 */
	boolean networkAvailable = false;
	protected AccountFormHost accountCallback = new FindPwdViewCallback(this);
	FindPwdByMobileView mobileView;
	FindPwdByMobileCaptchaView captchaView;
	FindPwdByMobileSavePwdView savePwdView;
	private View findPwdRoot;
	private View stepOneLayout;
	private View stepTwoLayout;
	private View stepThreeLayout;

	/**
	 * Only page one is made visible here; pages two and three keep whatever visibility the layout
	 * gives them until showStep runs.
	 */
	private void bindViews() {
		this.findPwdRoot = findViewById(R.id.qihoo_accounts_findpwd_view);
		this.findPwdRoot.setVisibility(View.VISIBLE);
		this.stepOneLayout = this.findPwdRoot.findViewById(R.id.qihoo_accounts_findpwd_step1_layout);
		this.stepOneLayout.setVisibility(View.VISIBLE);
		this.stepTwoLayout = this.findPwdRoot.findViewById(R.id.qihoo_accounts_findpwd_step2_layout);
		this.stepThreeLayout = this.findPwdRoot.findViewById(R.id.qihoo_accounts_findpwd_step3_layout);
		this.mobileView = ((FindPwdByMobileView) this.stepOneLayout.findViewById(R.id.findpwd_by_mobile_view));
		this.mobileView.setHost(this.accountCallback);
		this.captchaView = ((FindPwdByMobileCaptchaView) this.stepTwoLayout
				.findViewById(R.id.findpwd_by_mobile_captcha_view));
		this.captchaView.setHost(this.accountCallback);
		this.savePwdView = ((FindPwdByMobileSavePwdView) this.stepThreeLayout
				.findViewById(R.id.findpwd_by_mobile_savePwd));
		this.savePwdView.setHost(this.accountCallback);
	}

	// Steps 6, 7 and 8 show the first, second and third page.
	void showStep(int step) {
		// Every page and the root are hidden first, so any step other than 6, 7 or 8 leaves the
		// screen blank.
		findPwdRoot.setVisibility(View.GONE);
		stepOneLayout.setVisibility(View.GONE);
		stepTwoLayout.setVisibility(View.GONE);
		stepThreeLayout.setVisibility(View.GONE);
		switch (step) {
		case 6:
			findPwdRoot.setVisibility(View.VISIBLE);
			stepOneLayout.setVisibility(View.VISIBLE);
			break;
		case 7:
			findPwdRoot.setVisibility(View.VISIBLE);
			stepTwoLayout.setVisibility(View.VISIBLE);
			break;
		case 8:
			findPwdRoot.setVisibility(View.VISIBLE);
			stepThreeLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, MailSecurityFindPwdActivity.class);
		context.startActivity(i);
	}

	private void goBack() {
		// Pages are checked from last to first, so page three goes back to two and page two to
		// one. With no page visible, nothing happens.
		if (stepThreeLayout.getVisibility() == View.VISIBLE) {
			showStep(7);
		} else if (stepTwoLayout.getVisibility() == View.VISIBLE) {
			showStep(6);
		} else if (stepOneLayout.getVisibility() == View.VISIBLE) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.qihoo_accounts_top_back) {
			goBack();
		}
	}

	@Override
	public final void onResult(UserInfo result) {
		// Any result counts as success: a toast is shown and the screen closes.
		ToastHelper.getInstance(MailSecurityFindPwdActivity.this).showShort(getString(R.string.modify_pwd_success));
		finish();
	}

	@Override
	public final void onError(String message) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qihoo_accounts_findpwd_view);
		networkAvailable = NetworkHelper.isNetworkAvailable(this);
		accountConfig = new LocalAccountStore();
		accountConfig.setPrefsName("qihoo360_accounts_ui");
		accountSdk = new AuthConfig("YOUR_APP_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");

		String title = getResources().getString(R.string.title_activity_account_setup_findpwd);
		setTitleText(title);
		// Runs after setContentView because it looks up views in that layout.
		bindViews();
	}

	@Override
	protected void onDestroy() {
		// Each view is dismissed only if bindViews set it, and super runs last.
		if (mobileView != null) {
			this.mobileView.dismiss();
		}
		if (captchaView != null) {
			this.captchaView.dismiss();
		}
		if (savePwdView != null) {
			this.savePwdView.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs goBack and returns false instead of calling the superclass handling; every
			// other key goes to super.
			goBack();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
