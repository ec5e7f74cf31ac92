/*
 * Any touch on the phone input focuses it and opens the soft keyboard. It returns false so the
 * input still receives the touch normally.
 */
package net.renrira.secmail.view;

import android.view.MotionEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class FindPwdMobileTouchListener implements View.OnTouchListener {
	final FindPwdByMobileView owner;

	FindPwdMobileTouchListener(FindPwdByMobileView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		/**
		 * 隐藏其他键盘
		 * 显示键盘
		 */
		BrowserHelper.requestFocus(owner.phoneInput);
		BrowserHelper.showSoftInput(owner.context, owner.phoneInput);
		return false;
	}

}
