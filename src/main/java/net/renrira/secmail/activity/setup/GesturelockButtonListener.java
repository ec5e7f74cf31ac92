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
		// Every click on the view runs access$3900.
		MailboxGesturelockSetupActivity.access$3900(activity);
	}
}
