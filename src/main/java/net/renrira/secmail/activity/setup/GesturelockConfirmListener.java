package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

/**
 * 主线程,OnClickListener回调
 */
final class GesturelockConfirmListener implements DialogInterface.OnClickListener {
	
	final MailboxGesturelockSetupActivity activity;
    
	GesturelockConfirmListener(MailboxGesturelockSetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
		// The dialog and which-button arguments are ignored, so every button wired to this
		// listener changes the pattern.
		this.activity.changeGesture();
    }
}
