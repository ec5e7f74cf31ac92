/*
 * Shows either the empty view or the description view on MailboxSetupActivity, reaching the
 * activity through the MailboxStateChecker that created it.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;

final class MailboxStateUpdater implements Runnable {
	
	final MailboxStateChecker checker;
    /**
     * True means the description was found empty, so the empty view is shown.
     */
    private final boolean enabled;

    MailboxStateUpdater(MailboxStateChecker checker, boolean enabled) {
    	this.checker = checker;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
        	checker.activity.descriptionView.setVisibility(View.GONE);
        	checker.activity.emptyView.setVisibility(View.VISIBLE);
        } else {
        	checker.activity.emptyView.setVisibility(View.GONE);
        	checker.activity.descriptionView.setVisibility(View.VISIBLE);
        	// The description is read again here on the UI thread, so it can differ from the value
        	// checked on the worker thread.
        	checker.activity.descriptionView.setText(checker.activity.mailbox.getDescription());
        }
    }
}
