/*
 * On a worker thread, applies the option value at index to every account and saves each one, then
 * posts a UI refresh and saves the global settings.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.Secmail;

/**
 * 子线程,
 */
final class MainSetupSaveTask implements Runnable {
	
	final MainSetupActivity activity;
    private final int index;

    MainSetupSaveTask(MainSetupActivity activity, int index) {
    	this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        Account[] accounts = AccountManager.getInstance(this.activity).getAccounts();
        for (Account account : accounts) {
            // index must fall within optionValues; otherwise the exception stops the loop before
            // any refresh is posted.
            account.applyOption(this.activity.optionValues[this.index] );
            account.save(AccountManager.getInstance(this.activity));
        }
        // The refresh is posted before Secmail.saveSettings runs, so the UI can refresh while the
        // global settings are still being written.
        this.activity.runOnUiThread(new MainSetupCompletionRunnable(this));
        Secmail.saveSettings(this.activity);
    }
}
