/*
 * Sends CommonAccount.register, with fields chosen after construction by one of the set methods.
 * The fields become pairs only when getParams runs. sendRegister rebuilds the list from scratch on
 * each call, appends any credentials, then the common pairs and the signature, and the result is
 * encrypted. A setter must therefore run before getParams, and later setter calls change what the
 * next getParams sends.
 */
package com.qihoo360.accounts.account.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.util.Md5Utils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 注册
 */
public final class RegisterRequest implements ParamsUriRequest {

	private static final String LOG_TAG = "ACCOUNT.UserCenterRegister";

	private final Context mContext;

	private final AuthConfig mBuilder;

	private final Credentials mCredentials;

	/**
	 * Replaced, not appended to, on every getParams call.
	 */
	private ArrayList params;

	private String account;

	private String type;

	private String password;

	private String userName;

	private String needActive;

	private String smsCode;

	public static final String ACTION_NAME = "CommonAccount.register";

	public RegisterRequest(Context context, AuthConfig builder, Credentials credentials) {
		this.mContext = context;
		this.mBuilder = builder;
		this.mCredentials = credentials;
		// Default is_need_active value; only setUserAccount changes it.
		this.needActive = "0";
	}

	private void setAccountPassword(String loginName, String pwd) {
		this.account = loginName;
		// Each setter writes its own type code: 4 here, 2 for SMS and 1 for a user account.
		this.type = "4";
		this.password = pwd;
	}

	public final void setSmsAccount(String loginName, String pwd, String smsCode) {
		this.account = loginName;
		this.type = "2";
		this.password = pwd;
		// userName is cleared for SMS registration, but needActive keeps whatever value it had
		// before.
		this.userName = null;
		this.smsCode = smsCode;
	}

	public final void setUserAccount(String loginName, String pwd, boolean isNeedActive,
			String userName) {
		this.account = loginName;
		this.type = "1";
		this.password = pwd;
		this.userName = userName;
		// needActive becomes 1 or 0. smsCode is not reset here, so one set earlier by
		// setSmsAccount is still sent.
		if (isNeedActive)
			this.needActive = "1";
		else
			this.needActive = "0";
	}

	private final void sendRegister() {
		this.params = new ArrayList();
		this.params.add(new BasicNameValuePair("account", this.account));
		this.params.add(new BasicNameValuePair("type", this.type));

		this.params.add(new BasicNameValuePair("password", Md5Utils.md5(this.password)));
		this.params.add(new BasicNameValuePair("pwdmethod", "1"));
		this.params.add(new BasicNameValuePair("is_need_active", this.needActive));

		this.params.add(new BasicNameValuePair("is_keep_alive", "1"));

		// isEmpty covers both null and an empty string, so either leaves out userName; smscode
		// follows the same rule.
		if (!TextUtils.isEmpty(this.userName))
			this.params.add(new BasicNameValuePair("userName", this.userName));

		if (!TextUtils.isEmpty(this.smsCode))
			this.params.add(new BasicNameValuePair("smscode", this.smsCode));

		// Credentials are added before addCommonParams so the sc and uc pairs are in the signed
		// list.
		handleCredentials();

		mBuilder.addCommonParams(mContext, ACTION_NAME, this.params);
	}

	private void handleCredentials() {
		if (mCredentials == null) {
			return;
		}

		this.params.add(new BasicNameValuePair("sc", mCredentials.scToken));
		this.params.add(new BasicNameValuePair("uc", mCredentials.ucToken));
	}

	public final String getEncoding() {
		return null;
	}

	public final List getParams() {
		sendRegister();
		List encrypted = mBuilder.encryptParams(this.params);
		return encrypted;
	}

	public final URI getUri() {
		URI uri = null;
		try {
			uri = mBuilder.buildBaseUri();
		} catch (Exception e) {
			if (LogConfig.errorLog)
				Log.e(LOG_TAG, e.toString(), e);
		}
		return uri;
	}
}
