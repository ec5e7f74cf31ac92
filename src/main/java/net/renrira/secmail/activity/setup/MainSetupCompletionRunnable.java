/*
 * Refreshes MainSetupActivity on the UI thread after MainSetupSaveTask has saved the accounts.
 */
package net.renrira.secmail.activity.setup;

/**
 * 主线程,Runnable回调
 */
final class MainSetupCompletionRunnable implements Runnable {
	
	final MainSetupSaveTask task;

	MainSetupCompletionRunnable(MainSetupSaveTask task) {
		this.task = task;
	}

	@Override
	public void run() {
        task.activity.refresh();
    }
}
