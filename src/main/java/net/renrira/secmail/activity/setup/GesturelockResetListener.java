package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

/**
 * 主线程,OnClickListener回调
 */
final class GesturelockResetListener implements DialogInterface.OnClickListener {
	
	final MailboxGesturelockSetupActivity activity;
    
	GesturelockResetListener(MailboxGesturelockSetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
		// Runs access$3800 for any button that has this listener.
		MailboxGesturelockSetupActivity.access$3800(activity);
    }
}
