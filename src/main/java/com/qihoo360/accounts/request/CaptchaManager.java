/*
 * Starts a captcha download and delivers its result to a ConnectionListener on a chosen looper.
 * requestCaptcha runs a CaptchaRequest through a CaptchaWrapper, which posts messages to the
 * CaptchaHandler built here. That handler calls callback when each message arrives.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Looper;

import com.qihoo360.accounts.callbacks.ConnectionListener;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.CaptchaRequest;

import java.util.ArrayList;

public final class CaptchaManager {
	private static final String TAG = "ACCOUNT.Captcha";
	
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	
	private final Context context;
	private final AuthConfig task;
	
	final CaptchaHandler handler;
	final ConnectionListener callback;
	
	public CaptchaManager(Context ctx, AuthConfig conf, Looper looper, ConnectionListener cb) {
		context = ctx;
		task = conf;
		
		handler = new CaptchaHandler(this, looper);
		callback = cb;
	}
	
	/**
	 * Each call starts a new, independent request, and nothing cancels or merges earlier ones.
	 */
	public final void requestCaptcha() {
		CaptchaRequest request = new CaptchaRequest(context, task);
		ArrayList<String> keys = new ArrayList<String>();
		// "sc" is the key CaptchaWrapper.onSuccess reads back through
		// getResponseHeaders().get("sc") as the payload's content type.
		keys.add("sc");
		new CaptchaWrapper(this, request, keys).execute();
	}

}
