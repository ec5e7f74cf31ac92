package net.renrira.secmail.view;

import android.view.KeyEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class FindPwdSavePwdKeyListener implements View.OnKeyListener {
	final FindPwdByMobileSavePwdView owner;

	FindPwdSavePwdKeyListener(FindPwdByMobileSavePwdView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean handled = false;

		// Both actions of the key are matched; submitting happens on key-down only. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			/**
			 * 隐藏键盘
			 */
			BrowserHelper.hideSoftInput(owner.context, owner.passwordInput);
			// The cursor moves to the end of the password before submitting.
			owner.passwordInput.setSelection(owner.passwordInput.getText()
				.toString().length());

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				owner.submit();
			}
			handled = true;
		}

		return handled;
	}
}
