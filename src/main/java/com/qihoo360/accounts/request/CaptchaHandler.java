package com.qihoo360.accounts.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Moves captcha results onto the manager's looper. 0 calls onOpen and 1 calls onClose. Other codes
 * are ignored, and msg.obj and the args are not passed on.
 */
final class CaptchaHandler extends Handler {
	final CaptchaManager manager;
	
	CaptchaHandler(CaptchaManager cm, Looper looper) {
		super(looper);
		manager = cm;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
        case 0: {
    		manager.callback.onOpen();
            break;
        }
        case 1: {
    		manager.callback.onClose();
            break;
        }
        default:
            break;
		}
		super.handleMessage(msg);
	}

}
