package net.renrira.secmail.activity.setup;

import android.app.Dialog;

import net.renrira.secmail.view.OnDialogListener;

/**
 * 主线程,OnDialogListener回调
 */
final class SetupDismissListener implements OnDialogListener {
	
	/**
	 * Any dismissal of the dialog triggers access$3700, whichever button closed it.
	 */
	final MailSecuritySetupActivity activity;
    
	SetupDismissListener(MailSecuritySetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onDialog(Dialog dialog) {
		MailSecuritySetupActivity.access$3700(this.activity);
    }
}
