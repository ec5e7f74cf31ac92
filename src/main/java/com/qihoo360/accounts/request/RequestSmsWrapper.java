/*
 * Handles the response to the SMS code request sent by DownSmsRegister.register. Only errno 0
 * leads to onStart and then startListenSms, so the receiver and the timeout are set up after the
 * server accepts the request.
 */
package com.qihoo360.accounts.request;

import android.util.Log;

import com.qihoo360.accounts.account.response.BoolResult;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;

final class RequestSmsWrapper extends RequestTask {
	final DownSmsRegister register;

	public RequestSmsWrapper(DownSmsRegister r, ParamsUriRequest wrapper) {
		super(wrapper);
		register = r;
	}

	@Override
	protected final void onSuccess(String body) {
		if (BaseRequest.DEBUG_ENABLED) {
			Log.d("ACCOUNT.DownSmsRegister", "[RequestSmsWrapper|dataArrival]data:" + body);
		}

		final BoolResult resp = new BoolResult();
		
		// A body that consume rejects is reported as 10002/20001 before errno is looked at.
		if (!resp.consume(body)) {
			if (BaseRequest.DEBUG_ENABLED) {
				Log.d("ACCOUNT.DownSmsRegister", "[RequestSmsWrapper|dataArrival]Error user info null!");
			}
    		if (register.callback != null) {
    			register.callback.onFailure(10002, 20001, null);
    		}
		} else if (resp.errno == 0) {
			if (BaseRequest.DEBUG_ENABLED) {
				Log.d("ACCOUNT.DownSmsRegister", "[RequestSmsWrapper|dataArrival]user.errno = 0, success, start listen sms!");
			}
    		if (register.callback != null) {
    			// onStart runs before listening begins, so the listener is told even when
    			// requestOnly means nothing will listen.
    			register.callback.onStart();
    		}

			register.startListenSms();
		} else {
			if (BaseRequest.DEBUG_ENABLED) {
				Log.d("ACCOUNT.DownSmsRegister", "[RequestSmsWrapper|dataArrival]Error, errno:"
						+ resp.errno
						+ " msg:"
						+ resp.errmsg);
			}
    		if (register.callback != null) {
    			// Server-side errors report 10000 together with the server's errno and errmsg.
    			register.callback.onFailure(10000, resp.errno, resp.errmsg);
    		}
		}
	}

	@Override
	public final void onError(int what) {
		if (BaseRequest.DEBUG_ENABLED) {
			Log.e("ACCOUNT.DownSmsRegister", "[RequestSmsWrapper|exceptionCaught]Error, exceptionCaught code:" + what);
		}
		
		if (register.callback != null) {
			register.callback.onFailure(10001, what, null);
		}
	}

}
