/*
 * Request callback for the captcha step. Both outcomes first call cancelRequest and resetSending
 * on the owner. An error is then handed to reportError, while a result hides the soft keyboard for
 * both the captcha input and the send button.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.widget.EditText;

import com.qihoo360.accounts.callbacks.RpcListener;
import com.qihoo360.accounts.account.response.ApiResponse;

import net.renrira.secmail.helper.BrowserHelper;

final class FindPwdCaptchaResultCallback implements RpcListener {
	final FindPwdByMobileCaptchaView owner;

	FindPwdCaptchaResultCallback(FindPwdByMobileCaptchaView owner) {
		this.owner = owner;
	}

	@Override
	public final void onError(int error, int subid, String info) {
		owner.cancelRequest();
		owner.resetSending();
		owner.reportError(error, subid, info);
	}

	@Override
	public final void onResult(ApiResponse data) {
		owner.cancelRequest();
		owner.resetSending();

		Context context = owner.context;
		EditText input = owner.captchaInput;
		BrowserHelper.hideSoftInput(context, input);
		BrowserHelper.hideSoftInput(owner.context, owner.sendButton);
	}
}
