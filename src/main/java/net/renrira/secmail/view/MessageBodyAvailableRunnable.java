/*
 * Once a message body is available, records the message size in progressTimestamp and stores the
 * message on the view. MessageProgressCallback divides by progressTimestamp to turn downloaded
 * bytes into a percentage.
 */
package net.renrira.secmail.view;

import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.mime.MessageConverter;

final class MessageBodyAvailableRunnable implements Runnable {

	final MessageDecryptCallback callback;
	private final MailMessage body;

	MessageBodyAvailableRunnable(MessageDecryptCallback decryptCallback,
			MailMessage message) {
		callback = decryptCallback;
		body = message;
	}

	@Override
	public void run() {
		// The body must be a LocalMessage, or this cast throws.
		callback.messageView.progressTimestamp = MessageConverter
				.getMessageSize((LocalMessage) body);
		callback.messageView.message = body;
	}
}
