/*
 * Runs on DownSmsRegister's handler when the 30000 ms listening window ends. It unregisters a
 * receiver that is still set and calls onFinish.
 */
package com.qihoo360.accounts.request;

import android.util.Log;

final class SmsTimeoutRunnable implements Runnable {
	final DownSmsRegister register;
			
	SmsTimeoutRunnable(DownSmsRegister r) {
		register = r;
	}

	@Override
	public final void run() {
		if (BaseRequest.DEBUG_ENABLED) {
			Log.d("ACCOUNT.DownSmsRegister", "[mCheckTimeOutRunnable]Timeout, stop listening!");
		}
		
		// Setting the field to null keeps stopListening from unregistering the same receiver
		// again.
		if (register.smsReceiver != null) {
			register.mContext.unregisterReceiver(register.smsReceiver);
		    register.smsReceiver = null;
		}

        if (register.callback != null) {
            register.callback.onFinish();
        }
	}

}
