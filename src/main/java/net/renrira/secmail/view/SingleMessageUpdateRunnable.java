/*
 * Asks the message view to report its position each time it runs.
 */
package net.renrira.secmail.view;

final class SingleMessageUpdateRunnable implements Runnable {

	final SingleMessageView messageView;

	SingleMessageUpdateRunnable(SingleMessageView smView) {
		messageView = smView;
	}

	@Override
	public void run() {
		messageView.reportPosition();
	}

}
