/*
 * Dialog callback for the new-password view: it dismisses the given dialog and then cancels the
 * owner's request.
 */
package net.renrira.secmail.view;

import android.app.Dialog;

final class FindPwdSavePwdDismissListener implements OnDialogListener {
	final FindPwdByMobileSavePwdView owner;

	FindPwdSavePwdDismissListener(FindPwdByMobileSavePwdView owner) {
		this.owner = owner;
	}

	@Override
	public final void onDialog(Dialog dialog) {
		dialog.dismiss();
		owner.cancelRequest();
	}
}
