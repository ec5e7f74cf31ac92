/*
 * Interprets the email registration response and posts one message per response to the owner's
 * handler. It posts 0 with a UserInfo on success, 11 or 12 for the two captcha errnos, and 1 for
 * every other failure, including transport errors from onError.
 */
package com.qihoo360.accounts.request;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.account.response.RefreshUserResponse;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;
import com.qihoo360.accounts.util.log.LogConfig;

import java.util.Map;

final class EmailRegisterWrapper extends RequestTask {
	final EmailRegister owner;
	final String emailAddress;
	
	EmailRegisterWrapper(EmailRegister or, ParamsUriRequest wrapper, String account) {
		super(wrapper);
		owner = or;
		emailAddress = account;
	}

	@Override
	protected final void onSuccess(String body) {
		if (LogConfig.DEBUG_ENABLED) {
			Log.d("ACCOUNT.EmailRegister", "register ok, data="+body);
		}
		
		RefreshUserResponse resp = new RefreshUserResponse();
		// Success requires a parsed body with errno 0, non-empty Q and T cookies, and a non-empty
		// qid. If any of these is missing, message 1 is posted with 10002/20002.
		if (resp.consume(body) && resp.errno == 0) {
			
			Map<String, String> info = getCookies();
			if (LogConfig.DEBUG_ENABLED) {
				Log.d("ACCOUNT.EmailRegister", "user center: cookie="+(info==null ? "null" : info.keySet().toString()));
			}

			// A missing cookie map or key becomes "", so the single emptiness check below covers
			// both cases.
			final String q = info != null && info.containsKey("Q") ?
					info.get("Q") : "";
			final String t = info != null && info.containsKey("T") ?
					info.get("T") : "";
			if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
				owner.handler.obtainMessage(1,
		        		10002, 20002).sendToTarget();
			} else {
				final String qid = resp.data != null ? resp.data.qid : "";
				if (TextUtils.isEmpty(qid)) {
					owner.handler.obtainMessage(1,
			        		10002, 20002).sendToTarget();
				} else {
					UserInfo user = new UserInfo();
					
					user.userId = emailAddress;
					user.loginEmail = resp.data.loginEmail;
					user.username = resp.data.username;
					user.qid = qid;
					user.q = q;
					user.t = t;
					user.json = resp.data.json;
					
					owner.handler.obtainMessage(0, user).sendToTarget();
				}
			}
		} else if (emailAddress != null && resp.errno == 5010) {
			// errno 5010 posts 11 with no arguments, and errno 5011 posts 12 with errmsg as obj.
			// Both apply only when an email address was stored.
			owner.handler.obtainMessage(11).sendToTarget();
		} else if (emailAddress != null && resp.errno == 5011) {
			owner.handler.obtainMessage(12,
					10000, resp.errno, resp.errmsg).sendToTarget();
		} else {
			// Without a stored address, errno is reported as 0 and errmsg as "". With an address,
			// errno 1020 posts 1, 10000, 1020 and the errmsg.
			int errno = emailAddress != null ? resp.errno : 0;
			String errmsg = emailAddress != null && !TextUtils.isEmpty(resp.errmsg) ? resp.errmsg : "";
			owner.handler.obtainMessage(1,
					10000, errno, errmsg).sendToTarget();
		}
	}
	
	@Override
	public final void onError(int what) {
		if (LogConfig.ERROR_ENABLED) {
			Log.e("ACCOUNT.EmailRegister", "register fail, code="+what);
		}
    	
		// Transport failures use arg1 10001, which sets them apart from server-reported failures
		// that use 10000.
		owner.handler.obtainMessage(1,
        		10001, what, null).sendToTarget();
	}

}
