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
		// Resets the forgotten pattern for any button that has this listener.
		activity.resetGesture();
    }
}
