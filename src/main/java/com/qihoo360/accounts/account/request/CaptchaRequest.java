/*
 * Sends UserIntf.getCaptcha with no pairs of its own. Only the common pairs and the signature,
 * built once in the constructor, are encrypted by getParams. getUri returns the shared endpoint,
 * or null when building it fails.
 */
package com.qihoo360.accounts.account.request;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.util.log.LogConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class CaptchaRequest implements ParamsUriRequest {

	private static final String LOG_TAG = "ACCOUNT.UserCenterCaptcha";

	private final Context mContext;

	private final AuthConfig mBuilder;

	private final ArrayList params;

	public static final String ACTION_NAME = "UserIntf.getCaptcha";

	public CaptchaRequest(Context context, AuthConfig builder) {
		this.mContext = context;
		this.mBuilder = builder;

		this.params = new ArrayList();
		// The list passed in is empty, so the signature is computed over the common pairs alone.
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
