package net.renrira.secmail.view;

import net.renrira.secmail.mail.Message2;
import net.renrira.secmail.settings.check.ImapMessage;
import net.renrira.secmail.mail.util.MessageConverter;

/**
 * Stores the message body and its size once the body is available.
 */
final class MessageBodyAvailableRunnable implements Runnable {

	final MessageDecryptCallback callback;
	private final Message2 body;

	MessageBodyAvailableRunnable(MessageDecryptCallback decryptCallback,
			Message2 message) {
		callback = decryptCallback;
		body = message;
	}

	@Override
	public void run() {
		// The size sets the denominator for the download percent in MessageProgressCallback.
		callback.messageView.progressTimestamp = MessageConverter
				.getMessageSize((ImapMessage) body);
		callback.messageView.message = body;
	}
}
