/*
 * Key listener for the phone input. On Enter it hides the soft keyboard, puts the cursor after the
 * last character, calls sendSmsCode and consumes the key. Any other key is left unhandled.
 */
package net.renrira.secmail.view;

import android.view.KeyEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class FindPwdMobileKeyListener implements View.OnKeyListener {
	final FindPwdByMobileView owner;

	FindPwdMobileKeyListener(FindPwdByMobileView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean handled = false;

		// Only the key code is compared, so every Enter event, whatever its action, triggers
		// sendSmsCode.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			/**
			 * 隐藏键盘
			 */
			BrowserHelper.hideSoftInput(owner.context, owner.phoneInput);
			owner.phoneInput.setSelection(owner.phoneInput.getText().toString()
				.length());

			owner.sendSmsCode();
			handled = true;
		}

		return handled;
	}
}
