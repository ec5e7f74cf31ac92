package net.renrira.secmail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that a mailbox's password was refused (SettingsCheckTask) and asks the user for the new one.
 */
final class PasswordChangedReceiver extends BroadcastReceiver {
	final ConversationListActivity activity;

	PasswordChangedReceiver(ConversationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String email = intent.getStringExtra("email");
		// one dialog at a time
		if (email == null || activity.isFinishing()
				|| (activity.alertDialog != null && activity.alertDialog.isShowing())) {
			return;
		}
		activity.alertDialog = activity.createPasswordDialog(email);
		activity.alertDialog.show();
	}
}
