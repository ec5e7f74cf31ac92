/*
 * Receives messaging events for one SingleMessageView and acts only on those about the message it
 * currently shows. Each callback first drops the event if the view is detached or if the uid,
 * folder or account UUID differs from the view's messageReference. Matching load events post
 * runnables through attachmentCallback, and those runnables update the view's progress, layouts
 * and bound message. A decrypt failure is reported through attachmentCallback without a runnable.
 */
package net.renrira.secmail.view;

import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.store.MailMessage;

final class MessageDecryptCallback extends MessagingListener {

	final SingleMessageView messageView;

	MessageDecryptCallback(SingleMessageView smView) {
		messageView = smView;
	}

	@Override
	public void decryptMessageFailed(Account account, String folder,
			String uid, Throwable t) {
		// Assumes messageReference and its uid, folderName and accountUuid are non-null; equals is
		// called on them directly.
		if ((messageView.detached)
				|| (!messageView.messageReference.uid.equals(uid))
				|| (!messageView.messageReference.folderName.equals(folder))
				|| (!messageView.messageReference.accountUuid.equals(account.getUuid())))
			return;

		// Unlike the load events, this is called directly instead of wrapped in a posted runnable.
		messageView.attachmentCallback.showDecryptError(t);
	}

	@Override
	public void decryptMessageFinished(Account account, String folder,
			String uid) {
		if ((messageView.detached)
				|| (!messageView.messageReference.uid.equals(uid))
				|| (!messageView.messageReference.folderName.equals(folder))
				|| (!messageView.messageReference.accountUuid.equals(account.getUuid())))
			return;
	}

	@Override
	public void loadMessageForViewBodyAvailable(Account account,
			String folder, String uid, final MailMessage message) {
		if ((messageView.detached)
				|| (!messageView.messageReference.uid.equals(uid))
				|| (!messageView.messageReference.folderName.equals(folder))
				|| (!messageView.messageReference.accountUuid.equals(account.getUuid())))
			return;

		// Stores the message and its size on the view so later progress reports have a divisor.
		messageView.attachmentCallback.post(new MessageBodyAvailableRunnable(
				MessageDecryptCallback.this, message));
	}

	@Override
	public void loadMessageForViewFailed(Account account, String folder,
			String uid, final Throwable t) {
		// Only this guard also checks messageReference and its fields for null. A failure reported
		// before a reference is set is therefore ignored instead of throwing.
		if ((messageView.detached)
				|| (messageView.messageReference == null)
				|| (messageView.messageReference.uid == null)
				|| (!messageView.messageReference.uid.equals(uid))
				|| (messageView.messageReference.folderName == null)
				|| (!messageView.messageReference.folderName.equals(folder))
				|| (messageView.messageReference.accountUuid == null)
				|| (!messageView.messageReference.accountUuid.equals(account.getUuid())))
			return;

		messageView.attachmentCallback.post(new MessageLoadFailedRunnable(
				MessageDecryptCallback.this, t));
	}

	@Override
	public void loadMessageForViewFinished(Account account, String folder,
			String uid, final MailMessage message) {
		if ((messageView.detached)
				|| (!messageView.messageReference.uid.equals(uid))
				|| (!messageView.messageReference.folderName.equals(folder))
				|| (!messageView.messageReference.accountUuid.equals(account.getUuid())))
			return;
		// The posted runnable hides the progress UI, binds the view's message and caches it.
		messageView.attachmentCallback.post(new MessageBodyFinishedRunnable(
				MessageDecryptCallback.this, message));
	}

	@Override
	public void loadMessageForViewStarted(Account account, String folder,
			String uid) {
		if ((messageView.detached)
				|| (!messageView.messageReference.uid.equals(uid))
				|| (!messageView.messageReference.folderName.equals(folder))
				|| (!messageView.messageReference.accountUuid.equals(account.getUuid())))
			return;

		// The posted runnable shows the progress layout only for encrypted mail or a requested
		// full download.
		messageView.attachmentCallback.post(new ViewStateRunnable(
				MessageDecryptCallback.this));
	}
}
