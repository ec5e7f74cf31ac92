/*
 * Reacts when pending messages finish sending for the feedback screen's account and passes the
 * news to the activity on the UI thread.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;

final class SendCompletedListener
extends MessagingListener {
    final FeedbackSetupActivity activity;

    SendCompletedListener(FeedbackSetupActivity activity) {
        this.activity = activity;
    }

    private static FeedbackSetupActivity getActivity(SendCompletedListener sendCompletedListener) {
        return sendCompletedListener.activity;
    }

    @Override
    public final void sendPendingMessagesCompleted(Account account) {
        // Completions for other accounts, or arriving before the activity has an account, are
        // ignored.
        if (this.activity.account != null && this.activity.account.equals(account)) {
            // runOnUiThread makes onFeedbackSent run on the main thread, whichever thread delivers
            // this callback.
            this.activity.runOnUiThread(new SendCompletedRunnable(this));
        }
    }
}
