/*
 * Notified with the dialog after DialogDismissRunnable's dismissal step.
 */
package net.renrira.secmail.view;

import android.app.Dialog;

public interface OnDialogListener {
	public void onDialog(Dialog dialog);
}
