/*
 * Dialog callback for the mobile-number view: it dismisses the given dialog, then calls the
 * owner's cancelRequest.
 */
package net.renrira.secmail.view;

import android.app.Dialog;

final class FindPwdMobileDismissListener implements OnDialogListener {
	final FindPwdByMobileView owner;

	FindPwdMobileDismissListener(FindPwdByMobileView owner) {
		this.owner = owner;
	}

	@Override
	public final void onDialog(Dialog dialog) {
		dialog.dismiss();
		owner.cancelRequest();
	}
}
