/*
 * Applies one progress percentage to the message view's bar. Below 100 it sets the bar. At 100, or
 * once completion has been seen, it pins the bar at 100, greys out and disables the cancel button,
 * and for encrypted mail shows the decrypting hint.
 */
package net.renrira.secmail.view;

import net.renrira.secmail.R;

final class ProgressUpdateRunnable implements Runnable {

	final MessageProgressCallback callback;
	private final int progress;

	ProgressUpdateRunnable(MessageProgressCallback progressCallback, int value) {
		callback = progressCallback;
		progress = value;
	}

	@Override
	public void run() {
		// Without a known size there is no meaningful percentage, so the update is ignored.
		if (callback.messageView.progressTimestamp == 0L)
			return;

		if ((progress < 100) && (!callback.downloadComplete)) {
			callback.messageView.downloadProgressBar
					.setProgress(progress);
		} else {
			callback.messageView.downloadProgressBar.setProgress(100);
			callback.downloadComplete = true;
			callback.messageView.cancelButton
					.setEnabled(false);
			callback.messageView.cancelButton
					.setBackgroundResource(R.drawable.icon_attach_download_cancel_gray);
			if (callback.messageView.encrypted) {
				callback.messageView.encryptHintView
						.setText(R.string.decrypting_encrypted_email);
			}
		}
	}
}
