/*
 * Runs on the UI thread for SendCompletedListener and calls onFeedbackSent on that listener's
 * activity.
 */
package net.renrira.secmail.activity.setup;

final class SendCompletedRunnable
implements Runnable {
    final SendCompletedListener owner;

    SendCompletedRunnable(SendCompletedListener sendCompletedListener) {
        this.owner = sendCompletedListener;
    }

    @Override
    public final void run() {
        this.owner.activity.onFeedbackSent();
    }
}
