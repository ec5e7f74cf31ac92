/*
 * Shows text as a short toast through ToastHelper, first cancelling the handler's previous toast.
 * The new toast is kept on the handler for the next call.
 */
package net.renrira.secmail.view;

final class ToastShowRunnable implements Runnable {

	final MessageViewHandler handler;
	private final String text;

	ToastShowRunnable(MessageViewHandler messageViewHandler, String message) {
		handler = messageViewHandler;
		text = message;
	}

	@Override
	public void run() {
		if (handler.toast != null)
			handler.toast.cancel();

		handler.toast = ToastHelper
				.getInstance(handler.messageView.context).showShort(
						text);
	}
}
