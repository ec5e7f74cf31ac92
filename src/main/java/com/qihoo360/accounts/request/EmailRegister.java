/*
 * Builds email registration requests from an account, a password and an optional captcha token and
 * code pair. Network and input failures are posted to an EmailRegisterHandler on the given looper
 * rather than passed to the listener directly. requestEmailCode and registerEmail share
 * createRequest, and they differ only in the withCaptcha flag and in the task that runs the
 * request.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.accounts.callbacks.RequestListener;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.Credentials;
import com.qihoo360.accounts.account.request.RegisterRequest;
import com.qihoo360.accounts.net.util.NetworkUtils;

public final class EmailRegister {
	private static final String TAG = "ACCOUNT.EmailRegister";
	
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	private static final int MSG_CAPTCHA = 2;
	private static final int MSG_NEED_CAPTCHA = 11;
	private static final int MSG_CAPTCHA_ERROR = 12;
	
	private final Context context;
	private final AuthConfig task;
	
	final EmailRegisterHandler handler;
	
	RequestListener callback;
	
	private EmailRegister(Context ctx, AuthConfig conf, Looper looper, RequestListener cb) {
		context = ctx;
		task = conf;
		
		handler = new EmailRegisterHandler(this, looper);
		callback = cb;
	}
	
    /**
     * Returns null after posting a failure message, so callers must check for null. When offline
     * it posts MSG_FAILURE with 10001/20100. For an empty account or password it posts
     * 10002/20015.
     */
    private final RegisterRequest createRequest(final String account, final String password, final String captchaToken, final String captchaCode, boolean withCaptcha) {
    	if (!NetworkUtils.isNetworkAvailable(context)) {
    		handler.obtainMessage(MSG_FAILURE, 10001, 20100).sendToTarget();
    	} else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
    		handler.obtainMessage(MSG_FAILURE, 10002, 20015).sendToTarget();
    	} else {
    		Credentials bean = null;
    		// Credentials are attached only when both the token and the code are non-empty; if
    		// only one is given, no captcha is sent.
    		if (!TextUtils.isEmpty(captchaToken) && !TextUtils.isEmpty(captchaCode)) {
    			bean = new Credentials(captchaToken, captchaCode);
    		}
    		
    		RegisterRequest request = new RegisterRequest(context, task, bean);
    		request.setUserAccount(account, password, withCaptcha, "");
    		
    		return request;
    	}
    	
    	return null;
    }

    private void requestEmailCode(final String account, final String password, final String captchaToken, final String captchaCode) {
		// Trimming happens before validation, so an all-space account becomes empty and fails the
		// check in createRequest. The trimmed value is also what the wrapper keeps as the user id.
		String a = account.trim();
		RegisterRequest request = createRequest(a, password, captchaToken, captchaCode, false);
		if (request != null) {
			new EmailRegisterWrapper(this, request, a).execute();
		}
    }

	private void registerEmail(final String account, final String password, final String captchaToken, final String captchaCode) {
		String a = account.trim();
		// withCaptcha is true here and false in requestEmailCode.
		RegisterRequest request = createRequest(a, password, captchaToken, captchaCode, true);
		if (request != null) {
			new EmailRegisterCallback(this, request, a).execute();
		}
	}
}
