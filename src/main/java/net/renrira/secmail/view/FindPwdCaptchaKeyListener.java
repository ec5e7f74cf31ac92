/*
 * Key listener for the captcha input. On Enter it hides the soft keyboard, moves the cursor to the
 * end of the text, calls verifyCode and consumes the key. Other keys pass through.
 */
package net.renrira.secmail.view;

import android.view.KeyEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class FindPwdCaptchaKeyListener implements View.OnKeyListener {
	final FindPwdByMobileCaptchaView owner;

	FindPwdCaptchaKeyListener(FindPwdByMobileCaptchaView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean handled = false;

		// Only the key code is tested, not the action, so every Enter event reaches verifyCode.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			/**
			 * 隐藏键盘
			 */
			BrowserHelper.hideSoftInput(owner.context, owner.captchaInput);
			owner.captchaInput.setSelection(owner.captchaInput.getText()
				.toString().length());

			owner.verifyCode();
			handled = true;
		}

		return handled;
	}
}
