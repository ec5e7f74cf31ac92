/*
 * When Enter is pressed in the captcha field, hides the soft keyboard, moves the cursor to the end
 * of the text and submits the captcha.
 */
package net.renrira.secmail.activity.setup;

import android.view.KeyEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

/**
 * 主线程
 */
final class CaptchaEnterKeyListener implements View.OnKeyListener {
	
	final MailSecurityRegisterDownSmsCaptchaActivity activity;
	
	CaptchaEnterKeyListener(MailSecurityRegisterDownSmsCaptchaActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		//当回车键按下去后，触发相关事件
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			BrowserHelper.hideSoftInput(this.activity, this.activity.captchaEdit);
			this.activity.captchaEdit.setSelection(this.activity.captchaEdit.getText().toString().length());
			this.activity.submitCaptcha();
			return true;
		}
		return false;
	}
}
