/*
 * Resets the message view's download UI after a load fails, then reports the error. For encrypted
 * mail it re-offers downloadAllLayout. For a pending full download it clears that request and
 * re-offers downloadAllEmailLayout. Otherwise it hides both the progress layout and the
 * download-all layout.
 */
package net.renrira.secmail.view;

import android.view.View;

final class MessageLoadFailedRunnable implements Runnable {

	final MessageDecryptCallback callback;
	private final Throwable error;

	MessageLoadFailedRunnable(MessageDecryptCallback decryptCallback,
			Throwable throwable) {
		callback = decryptCallback;
		error = throwable;
	}

	@Override
	public void run() {
		if (callback.messageView.encrypted) {
			callback.messageView.downloadProgressLayout
					.setVisibility(View.GONE);
			callback.messageView.downloadAllLayout
					.setVisibility(View.VISIBLE);
			callback.messageView.downloadAllLayout
					.setEnabled(true);
		} else if (callback.messageView.fullDownloadRequested) {
			// With the flag cleared, a later ViewStateRunnable hides the progress layout unless
			// the message is encrypted.
			callback.messageView.fullDownloadRequested = false;
			callback.messageView.downloadProgressLayout
					.setVisibility(View.GONE);
			callback.messageView.downloadAllEmailLayout
					.setVisibility(View.VISIBLE);
			callback.messageView.downloadAllEmailLayout
					.setEnabled(true);
		} else {
			callback.messageView.downloadProgressLayout
					.setVisibility(View.GONE);
			callback.messageView.downloadAllLayout
					.setVisibility(View.GONE);
			callback.messageView.downloadAllLayout
					.setEnabled(true);
		}

		// An IllegalArgumentException shows the invalid-id message; any other error goes to
		// showDownloadError.
		if (error instanceof IllegalArgumentException)
			callback.messageView.attachmentCallback.showInvalidIdError();
		else {
			callback.messageView.attachmentCallback
					.showDownloadError(error);
		}
	}
}
