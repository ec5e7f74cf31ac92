/*
 * On any touch of the password input, it focuses the input and shows the soft keyboard. It returns
 * false so the touch still reaches the input's own handling.
 */
package net.renrira.secmail.view;

import android.view.MotionEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class FindPwdSavePwdTouchListener implements View.OnTouchListener {
	final FindPwdByMobileSavePwdView owner;

	FindPwdSavePwdTouchListener(FindPwdByMobileSavePwdView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		/**
		 * 隐藏其他键盘
		 * 显示键盘
		 */
		BrowserHelper.requestFocus(owner.passwordInput);
		BrowserHelper.showSoftInput(owner.context, owner.passwordInput);
		return false;
	}

}
