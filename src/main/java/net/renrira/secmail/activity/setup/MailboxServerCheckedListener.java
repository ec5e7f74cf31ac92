package net.renrira.secmail.activity.setup;

import android.widget.CompoundButton;

/**
 * 主线程,OnCheckedChangeListener回调
 */
final class MailboxServerCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final MailboxServerSetupActivity activity;
    
	MailboxServerCheckedListener(MailboxServerSetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Passes the new checked state of the outgoing SSL box to the activity.
		activity.onOutgoingSecurityChecked(isChecked);
    }
}
