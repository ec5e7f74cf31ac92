/*
 * Request callback for saving the new password. Both outcomes call cancelRequest and dismiss on
 * the owner first. An error is then passed to reportError, and a result goes to handleSuccess.
 */
package net.renrira.secmail.view;

import com.qihoo360.accounts.callbacks.RpcListener;
import com.qihoo360.accounts.account.response.ApiResponse;

final class FindPwdSavePwdResultCallback implements RpcListener {
	final FindPwdByMobileSavePwdView owner;

	FindPwdSavePwdResultCallback(FindPwdByMobileSavePwdView owner) {
		this.owner = owner;
	}

	@Override
	public final void onError(int error, int subid, String info) {
		owner.cancelRequest();
		owner.dismiss();
		owner.reportError(error, subid, info);
	}

	@Override
	public final void onResult(ApiResponse data) {
		owner.cancelRequest();
		owner.dismiss();

		owner.handleSuccess(data);
	}
}
