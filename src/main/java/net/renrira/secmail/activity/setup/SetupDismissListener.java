package net.renrira.secmail.activity.setup;

import android.app.Dialog;

import net.renrira.secmail.view.OnDialogListener;

/**
 * 主线程,OnDialogListener回调
 */
final class SetupDismissListener implements OnDialogListener {
	
	/**
	 * Any dismissal of the dialog ends the running login, whichever button closed it.
	 */
	final MailSecuritySetupActivity activity;
    
	SetupDismissListener(MailSecuritySetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onDialog(Dialog dialog) {
		this.activity.isLoggingIn = false;
    }
}
