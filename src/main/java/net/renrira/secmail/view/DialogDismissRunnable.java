/*
 * Dismisses the ActionDialog if it is still showing and its Activity is not finishing. It then
 * tells any dialog listener, whether or not it dismissed the dialog.
 */
package net.renrira.secmail.view;

import android.app.Activity;

final class DialogDismissRunnable implements Runnable {
	final ActionDialog dialog;

	DialogDismissRunnable(ActionDialog actionDialog) {
		dialog = actionDialog;
	}

	@Override
	public void run() {
		// Assumes the dialog's context is an Activity; any other context makes this cast throw.
		if (!((Activity) dialog.context).isFinishing()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		if (dialog.onDialogListener != null)
			dialog.onDialogListener.onDialog(dialog);
	}
}
