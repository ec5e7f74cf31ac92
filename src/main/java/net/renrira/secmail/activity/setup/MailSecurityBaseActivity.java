/*
 * Base for the security setup screens. It gives empty AuthCallback and TaskCallback methods for
 * subclasses to override and sets up per-screen state in onCreate. localPhoneNumber picks a phone
 * number from the SIM or the stored value. sendRequest runs a LoginParams request on AsyncTask's
 * thread pool and hands the response to a callback.
 */
package net.renrira.secmail.activity.setup;

import android.os.AsyncTask;
import android.os.Bundle;

import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.store.LocalAccountStore;

import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.accountui.AuthCallback;
import net.renrira.secmail.accountui.TaskCallback;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.api.ResultCallback;
import net.renrira.secmail.api.model.ApiResponse;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.request.LoginParams;

public abstract class MailSecurityBaseActivity extends K9Activity implements AuthCallback, TaskCallback {

	/**
	 * Highest count of remaining tries for which the login screen writes its own password error
	 * message.
	 */
	protected static final int RETRY_LIMIT = 5;
	protected static final String DEFAULT_SOURCE = "s";

	boolean networkAvailable = false;
	protected LocalAccountStore uiConfig;
	protected AuthConfig accountSdk;

	@Override
	public void onResult(UserInfo result) {}

	@Override
	public void onPrepare() {}

	@Override
	public void onComplete(UserInfo result) {}

	@Override
	public void onError(String message) {}

	protected AccountFormHost accountCallback = new BaseViewCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation and not refreshed later by this class.
		networkAvailable = NetworkHelper.isNetworkAvailable(this);
		uiConfig = new LocalAccountStore();
		uiConfig.setPrefsName("qihoo360_accounts_ui");
		accountSdk = new AuthConfig("YOUR_APP_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");
	}

	/**
	 * This SIM's number without +86, else the number the user gave.
	 */
	final String localPhoneNumber() {
		String phone = NetworkHelper.getPhoneNumber(this);
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		// For "+86123" this returns "123"; an empty SIM number falls back to the stored number.
		return phone.length() > 0 ? phone : LoginAccountStore.getMulPhoneNumber(this);
	}

	/**
	 * Sends a security API request in the background; the callback gets the ApiResponse, or null,
	 * on the main thread.
	 */
	protected final void sendRequest(final LoginParams request, final ResultCallback callback) {
		// THREAD_POOL_EXECUTOR lets several requests run in parallel rather than queue on the
		// serial default executor.
		new AsyncTask<Void, Void, ApiResponse>() {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return request.execute();
			}

			@Override
			protected void onPostExecute(ApiResponse response) {
				callback.onResult(response);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
