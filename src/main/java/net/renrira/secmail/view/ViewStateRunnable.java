/*
 * Sets the message view's download UI when loading starts. The progress layout is shown only for
 * an encrypted message or a requested full download. The download-all layout is hidden in both
 * cases.
 */
package net.renrira.secmail.view;

import android.view.View;

final class ViewStateRunnable implements Runnable {

	final MessageDecryptCallback callback;

	ViewStateRunnable(MessageDecryptCallback decryptCallback) {
		callback = decryptCallback;
	}

	@Override
	public void run() {
		if ((((callback.messageView.encrypted))
				|| (callback.messageView.fullDownloadRequested)))
			callback.messageView.downloadProgressLayout
					.setVisibility(View.VISIBLE);
		else
			callback.messageView.downloadProgressLayout
					.setVisibility(View.GONE);

		callback.messageView.downloadAllLayout.setVisibility(View.GONE);
	}
}
