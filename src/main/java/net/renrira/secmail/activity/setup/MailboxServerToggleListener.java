/*
 * Passes every checked-state change of a compound button on MailboxServerSetupActivity to
 * onOptionChecked, which decides what the new state does.
 */
package net.renrira.secmail.activity.setup;

import android.widget.CompoundButton;

/**
 * 主线程,OnCheckedChangeListener回调
 */
final class MailboxServerToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final MailboxServerSetupActivity activity;
    
	MailboxServerToggleListener(MailboxServerSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.activity.onOptionChecked(isChecked);
	}
}
