package com.qihoo360.accounts.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.models.RawPayload;

/**
 * Moves captcha results onto the manager's looper. 0 calls onOpen with the captcha (image and "sc"
 * token) and 1 calls onClose. Other codes are ignored.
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
    		manager.callback.onOpen((RawPayload) msg.obj);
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
