/*
 * Dialog button listener with an empty onClick, for buttons that should trigger no action in the
 * activity.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

/**
 * 主线程,OnClickListener回调
 */
final class GesturelockNoopListener implements DialogInterface.OnClickListener {
	
	final MailboxGesturelockSetupActivity activity;
    
	GesturelockNoopListener(MailboxGesturelockSetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {}
}
