package net.renrira.secmail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.crypto.LocalSecurity;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.settings.check.LocalStore;
import net.renrira.secmail.store.MessagingException;

/**
 * Shows the progress while every account's local database is opened, and so brought to the current version, off the
 * UI thread; then opens the conversation list, under the gesture lock when one is set. The start shows it when an
 * account's database is older than LocalStore's version.
 */
public class UpgradeDatabases extends Activity {
	static final String ACTION_UPGRADE_PROGRESS = "DatabaseUpgradeService.upgradeProgress";
	static final String ACTION_UPGRADE_COMPLETE = "DatabaseUpgradeService.upgradeComplete";

	AccountManager accountManager;
	TextView upgradeText;
	private UpgradeProgressReceiver receiver;

	static boolean isNeeded(Context context) {
		for (Account account : AccountManager.getInstance(context).getAccounts()) {
			if (LocalStore.isOutdated(account, Secmail.appContext)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.upgrade_databases_title);
		setContentView(R.layout.upgrade_databases);
		upgradeText = (TextView) findViewById(R.id.databaseUpgradeText);
		accountManager = AccountManager.getInstance(this);
		receiver = new UpgradeProgressReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPGRADE_PROGRESS);
		filter.addAction(ACTION_UPGRADE_COMPLETE);
		final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
		broadcasts.registerReceiver(receiver, filter);
		final Account[] accounts = accountManager.getAccounts();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Account account : accounts) {
					broadcasts.sendBroadcast(new Intent(ACTION_UPGRADE_PROGRESS).putExtra("account_uuid",
							account.getUuid()));
					try {
						account.getLocalStore();
					} catch (MessagingException e) {
						Logger.e("secmail", "Unable to upgrade the database of " + account.getUuid(), e);
					}
				}
				broadcasts.sendBroadcast(new Intent(ACTION_UPGRADE_COMPLETE));
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	void onUpgradeComplete() {
		Intent intent = new Intent(this, ConversationListActivity.class);
		intent.putExtra(ConversationListActivity.STARTUP_EXTRA, true);
		startActivity(intent);
		if (LocalSecurity.isSymKeyEncrypted()) {
			LockActivity.start(this, PasswordAction.VerifyPass);
		}
		finish();
	}
}
