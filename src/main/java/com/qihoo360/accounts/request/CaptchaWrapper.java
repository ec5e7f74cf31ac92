/*
 * Downloads captcha bytes and also captures the "sc" response header. Each outcome is posted as a
 * message to the manager's handler, so the listener runs on the manager's looper rather than on
 * the request's callback thread.
 */
package com.qihoo360.accounts.request;

import android.util.Log;

import com.qihoo360.accounts.models.RawPayload;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.AsyncBytesGetRequestWithHeaders;
import com.qihoo360.accounts.util.log.LogConfig;

import java.util.ArrayList;

final class CaptchaWrapper extends AsyncBytesGetRequestWithHeaders {
	final CaptchaManager manager;
	
	CaptchaWrapper(CaptchaManager cm, ParamsUriRequest wrapper, ArrayList<String> keys) {
		super(wrapper, keys);
		manager = cm;
	}

	@Override
	public final void onError(int what) {
		if (LogConfig.ERROR_ENABLED) {
			Log.e("ACCOUNT.Captcha", "get captcha fail, code="+what);
		}
    	
		// CaptchaHandler reads only what, so arg1 10000 and arg2 (the failure code) travel with
		// the message but onClose receives neither of them.
		manager.handler.obtainMessage(1, 10000, what).sendToTarget();
	}

	@Override
	protected final void onSuccess(byte[] buffer) {
		if (LogConfig.DEBUG_ENABLED) {
			Log.d("ACCOUNT.Captcha", "get captcha ok, bytes="+buffer.length);
		}
		
		if (LogConfig.DEBUG_ENABLED) {
			Log.d("ACCOUNT.Captcha", "get captcha ok, headers="+getResponseHeaders());
		}
		
		// The bytes and the header are packed into one RawPayload so that case 0 of the handler
		// can pass a single object to onOpen.
		RawPayload payload = new RawPayload();
		payload.data = buffer;
		payload.contentType = (String) getResponseHeaders().get("sc");
		manager.handler.obtainMessage(0, payload).sendToTarget();
	}

}
