/*
 * Handles the response to the registration sent by DownSmsRegister.submitCaptcha. It calls the
 * register's SessionRequestListener directly, with no handler in between: onSuccess with a
 * UserInfo, onCancel for the captcha errnos, and onFailure otherwise.
 */
package com.qihoo360.accounts.request;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.account.response.RefreshUserResponse;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;

import java.util.Map;

final class RegisterWrapper extends RequestTask {
	
	final DownSmsRegister register;
	
	public RegisterWrapper(DownSmsRegister r, ParamsUriRequest request) {
		super(request);
		register = r;
	}

	@Override
	protected final void onSuccess(String body) {
		if (BaseRequest.DEBUG_ENABLED) {
			Log.d("ACCOUNT.DownSmsRegister", "[RegisterWrapper|dataArrival]data:" + body);
		}
 
		final RefreshUserResponse resp = new RefreshUserResponse();
		// errno 0 with data builds a user. errno 0 without data is reported as 10002/20002.
		if (resp.consume(body) && resp.errno == 0) {
			if (resp.data == null) {
	    		if (register.callback != null) {
	    			register.callback.onFailure(10002, 20002, null);
	    		}
			} else {
				UserInfo user = new UserInfo();
				
				// userId is the account stored by DownSmsRegister.register, not a value from the
				// response.
				user.userId = register.mAccount;
				user.qid = resp.data.qid;
				user.username = resp.data.username;
				user.loginEmail = resp.data.loginEmail;
				user.sourceTag = resp.data.sourceTag;
				user.secMobile = resp.data.securityMobile.number;
				user.json = resp.data.json;
				
				Map<String, String> cookies = getCookies();
				// Missing cookies become empty strings. Unlike in EmailRegisterWrapper, an empty Q
				// or T still counts as success.
				final String q = cookies != null && cookies.containsKey("Q") ? 
						cookies.get("Q") : "";
				final String t = cookies != null && cookies.containsKey("T") ? 
						cookies.get("T") : "";
				user.q = q;
				user.t = t;
				
	    		if (register.callback != null) {
	    			register.callback.onSuccess(user);
	    		}
	    		
	    		if (BaseRequest.DEBUG_ENABLED) {
	    			Log.d("ACCOUNT.DownSmsRegister", "[RegisterWrapper|dataArrival]Success, " + user);
	    		}
			}
		} else if (resp.errno == 5010 || resp.errno == 5011) {
			// Both 5010 and 5011 end the flow with onCancel rather than onFailure.
			if (BaseRequest.DEBUG_ENABLED) {
				Log.d("ACCOUNT.DownSmsRegister", "[RegisterWrapper|dataArrival]onRegNeedCaptcha");
			}
            if (register.callback != null) {
            	register.callback.onCancel();
            }
		} else {
			// Reached for any other errno and also when consume rejects the body. It reports 10000
			// with the errno and either errmsg or "".
			int errno = resp.errno;
			String errmsg = !TextUtils.isEmpty(resp.errmsg) ? resp.errmsg : "";
			
    		if (register.callback != null) {
    			register.callback.onFailure(10000, errno, errmsg);
    		}
    		
    		if (BaseRequest.DEBUG_ENABLED) {
    			Log.d("ACCOUNT.DownSmsRegister", "[RegisterWrapper|dataArrival]Error: code:" + errno + " msg:" + errmsg);
    		}
		}
	}
	
	@Override
	public final void onError(int what) {
		if (BaseRequest.DEBUG_ENABLED) {
			Log.e("ACCOUNT.DownSmsRegister", "[RegisterWrapper|exceptionCaught]code:" + what);
		}
		
		if (register.callback != null) {
			// 10001 together with the task's code marks a transport failure.
			register.callback.onFailure(10001, what, null);
		}
	}

}
