package net.renrira.secmail.activity.setup;

import android.view.View;

/**
 * 主线程,OnClickListener回调
 */
final class GesturelockButtonListener implements View.OnClickListener {
	
	final MailboxGesturelockSetupActivity activity;
    
	GesturelockButtonListener(MailboxGesturelockSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Every click on the switch turns the lock on or off.
		activity.onToggleClicked();
	}
}
