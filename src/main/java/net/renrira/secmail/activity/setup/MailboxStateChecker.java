/*
 * Checks on a worker thread whether the mailbox description is empty, then passes the result to
 * MailboxStateUpdater on the UI thread, because views may only be touched there.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.helper.StringUtils;

/**
 * 子线程,Runnable回调
 */
final class MailboxStateChecker implements Runnable {
	
	final MailboxSetupActivity activity;

	MailboxStateChecker(MailboxSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final boolean empty = StringUtils.isEmpty(this.activity.mailbox.getDescription());
		this.activity.runOnUiThread(new MailboxStateUpdater(this, empty));
	}
}
