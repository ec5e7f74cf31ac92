/*
 * Puts focus on the captcha field and opens the soft keyboard when the field is touched.
 */
package net.renrira.secmail.activity.setup;

import android.view.MotionEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

/**
 * 主线程
 */
final class CaptchaTouchListener implements View.OnTouchListener {
	
	final MailSecurityRegisterDownSmsCaptchaActivity activity;
	
	CaptchaTouchListener(MailSecurityRegisterDownSmsCaptchaActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		BrowserHelper.requestFocus(this.activity.captchaEdit);
	    BrowserHelper.showSoftInput(this.activity, this.activity.captchaEdit);
		// Returning false leaves the touch unconsumed, so the field still handles it, for example
		// by placing the cursor.
		return false;
	}
}
