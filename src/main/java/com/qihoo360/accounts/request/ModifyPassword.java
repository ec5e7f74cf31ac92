/*
 * Checks a password-change request and passes it to a ModifyPasswordCallback, which sends it and
 * posts the outcome to this object's handler on the given looper. Failed checks post what 1
 * directly. arg1 is 10001 with 20100 when the network is down, or 10002 with 20015 when the email,
 * old password or new password is empty.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.accounts.callbacks.BeginEndListener;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.ModifyPasswordRequest;
import com.qihoo360.accounts.net.util.NetworkUtils;

/**
 *
 * 修改密码
 */
public final class ModifyPassword {
	private static final String TAG = "ACCOUNT.ModifyPwd";
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;

	private final Context context;
	private final AuthConfig params;
	final MessageHandler handler;
	final BeginEndListener listener;

	private ModifyPassword(Context context, AuthConfig params, Looper loop, BeginEndListener listener) {
		this.context = context;
		this.params = params;
		this.handler = new MessageHandler(this, loop);
		this.listener = listener;
	}

	private void modifyPassword(String email,String oldPwd, String newPwd) {
		// email must be non-null; it is trimmed before the emptiness check, while the passwords
		// are checked untrimmed.
		email = email.trim();

		if(!NetworkUtils.isNetworkAvailable(context)) {
			handler.obtainMessage(MSG_FAILURE, 10001, 20100).sendToTarget();
			return;
		}

		if(TextUtils.isEmpty(email) || TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			handler.obtainMessage(MSG_FAILURE, 10002, 20015).sendToTarget();
			return;
		}

		ModifyPasswordRequest rq = new ModifyPasswordRequest(context, params, email, oldPwd, newPwd);
		ModifyPasswordCallback callback = new ModifyPasswordCallback(this, rq);
		callback.execute();
	}
}
