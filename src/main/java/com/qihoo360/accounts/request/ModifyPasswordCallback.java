/*
 * Converts the password-change request's outcome into messages. Transport errors become what 1
 * with 10001 and the HTTP code, and a parsed response with errno 0 becomes what 0.
 */
package com.qihoo360.accounts.request;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.account.response.SendActiveEmailResponse;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;
import com.qihoo360.accounts.util.log.LogConfig;

import java.util.Map;

final class ModifyPasswordCallback extends RequestTask {

	final ModifyPassword owner;

	ModifyPasswordCallback(ModifyPassword owner, ParamsUriRequest request) {
		super(request);
		this.owner = owner;
	}

	@Override
	public final void onError(int httpCode) {
		if(LogConfig.errorEnabled) {
			Log.e("ACCOUNT.ModifyPwd", "register fail, code=" + httpCode);
		}
		owner.handler.obtainMessage(1,
				10001, httpCode).sendToTarget();
	}

	@Override
	protected final void onSuccess(String data) {
		if(LogConfig.debugEnabled) {
			Log.d("ACCOUNT.ModifyPwd", "modify pwd, response data=" + data);
		}
		SendActiveEmailResponse result = new SendActiveEmailResponse();
		if(result.consume(data) && result.errno == 0) {
			// On success the message carries the request's response cookies from getCookies, not
			// the parsed body.
			Map map = this.getCookies();
			owner.handler.obtainMessage(0, map).sendToTarget();
		} else {
			// A failure reports arg1 10000 with the parsed errno as arg2, and an empty errmsg
			// becomes a null message.
			int code = result.errno;
			String msg = null;
			if(!TextUtils.isEmpty(result.errmsg)) {
				msg = result.errmsg;
			}
			owner.handler.obtainMessage(1,
					10000, code, msg).sendToTarget();
		}
	}

}
