/*
 * Opens MailboxSetupActivity for the setting whose key is stored as the clicked view's tag; the
 * tag must be a String, or the cast throws.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;

/**
 * 主线程,OnClickListener回调
 */
final class MainSetupClickListener implements View.OnClickListener {
	
	final MainSetupActivity activity;
    
	MainSetupClickListener(MainSetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        MailboxSetupActivity.actionStart(activity, key);
    }
}
