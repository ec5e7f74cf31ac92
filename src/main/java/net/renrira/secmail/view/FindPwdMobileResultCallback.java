/*
 * Request callback for sending the SMS code. Both outcomes call cancelRequest and hideLoading on
 * the owner first. An error then goes to reportError, and a result moves on to the captcha page.
 */
package net.renrira.secmail.view;

import com.qihoo360.accounts.callbacks.RpcListener;
import com.qihoo360.accounts.account.response.ApiResponse;

final class FindPwdMobileResultCallback implements RpcListener {
	final FindPwdByMobileView owner;

	FindPwdMobileResultCallback(FindPwdByMobileView owner) {
		this.owner = owner;
	}

	@Override
	public final void onError(int error, int subid, String info) {
		owner.cancelRequest();
		owner.hideLoading();
		owner.reportError(error, subid, info);
	}

	@Override
	public final void onResult(ApiResponse data) {
		owner.cancelRequest();
		owner.hideLoading();
		owner.goToCaptchaPage();
	}
}
