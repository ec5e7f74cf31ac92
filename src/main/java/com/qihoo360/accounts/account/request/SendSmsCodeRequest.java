/*
 * Sends CommonAccount.sendSmsCode for the given account, with condition fixed at 2. The pair list
 * is built and signed once in the constructor, and getParams encrypts it. getUri returns the
 * shared endpoint or null on error, and getEncoding is always null.
 */
package com.qihoo360.accounts.account.request;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.util.log.LogConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 发送短信数字
 */
public final class SendSmsCodeRequest implements ParamsUriRequest {

	/**
	 * Same log tag as CaptchaRequest, so error lines from both classes share one tag.
	 */
	private static final String LOG_TAG = "ACCOUNT.UserCenterCaptcha";

	private final Context mContext;

	private final AuthConfig mBuilder;

	private final ArrayList params;

	private final String account;

	private final String condition;

	public static final String ACTION_NAME = "CommonAccount.sendSmsCode";

	public SendSmsCodeRequest(Context context, AuthConfig builder, String account) {
		this.mContext = context;
		this.mBuilder = builder;
		this.account = account;
		this.condition = "2";

		this.params = new ArrayList();
		params.add(new BasicNameValuePair("account", this.account));
		params.add(new BasicNameValuePair("condition", this.condition));

		// account and condition are added first so they are part of the signed list.
		mBuilder.addCommonParams(mContext, ACTION_NAME, this.params);
	}

	public final String getEncoding() {
		return null;
	}

	public final List getParams() {
		List encrypted = mBuilder.encryptParams(this.params);
		return encrypted;
	}

	public final URI getUri() {
		URI uri = null;
		try {
			uri = mBuilder.buildBaseUri();
		} catch (Exception e) {
			if (LogConfig.errorLog)
				Log.e(LOG_TAG, e.getMessage(), e);
		}
		return uri;
	}
}
