/*
 * Updates the single message view after a message finishes loading. It sets attachment visibility,
 * hides both download layouts and blanks the web view, then binds the message, adds it to the
 * cache and expands the details. Anything thrown while binding, caching or expanding is logged
 * instead of propagated.
 */
package net.renrira.secmail.view;

import android.view.View;

import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.message.cache.MessageCache;

final class MessageBodyFinishedRunnable implements Runnable {

	final MessageDecryptCallback callback;
	private final MailMessage body;

	MessageBodyFinishedRunnable(MessageDecryptCallback decryptCallback,
			MailMessage message) {
		callback = decryptCallback;
		body = message;
	}

	@Override
	public void run() {

		// For an encrypted message, attachments stay hidden unless the view's message is set and
		// carries the S/MIME check-success flag.
		if (callback.messageView.encrypted
				&& (callback.messageView.message == null || !callback.messageView.message
						.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS))) {
			callback.messageView.attachmentPart.setVisibility(View.GONE);
		} else
			callback.messageView.attachmentPart.setVisibility(View.VISIBLE);

		callback.messageView.downloadProgressLayout.setVisibility(View.GONE);
		callback.messageView.downloadAllLayout.setVisibility(View.GONE);
		callback.messageView.messageWebView.loadHtml("");
		callback.messageView.updateDownloadAllEmail(body,
				callback.messageView.encrypted);
		try {
			// Binds the view's stored message field rather than body; body is used only by
			// updateDownloadAllEmail above.
			callback.messageView.bindMessage(
					callback.messageView.account,
					(LocalMessage) callback.messageView.message,
					callback.messageView.controller,
					callback.messageView.controllerListener);
			((MessageCache) callback.messageView.messageCache)
					.add(callback.messageView.message);
			callback.messageView.setDetailsExpanded(true);
		} catch (Exception e) {
			Logger.e("secmail", "loadMessageForViewBodyAvailable", e);
		}
	}
}
