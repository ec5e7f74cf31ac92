/*
 * Listens for message-load events and applies those concerning the message the compose screen
 * refers to. A body becoming available is stored as the source message, and quoting is scheduled
 * on the UI thread through QuotedMessageUpdateTask. Load start and finish are forwarded to the
 * compose handler as codes 1 and 2. UID changes update both the stored reference and the source
 * message. Events for other UIDs are ignored, and without a reference every event is ignored.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.controller.MessagingListener;

final class MessageViewCallback extends MessagingListener {

    final MessageCompose compose;

    MessageViewCallback(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void loadMessageForViewBodyAvailable(Account account, String folder, String uid,
            net.renrira.secmail.store.MailMessage message) {
        // Without a reference to a message there is nothing to quote, so the event is ignored.
        if (compose.messageReference != null) {
            if (compose.messageReference.uid.equals(uid)) {
                compose.sourceMessage = message;
                // The body is processed on the UI thread through runOnUiThread, because processing
                // changes the compose views.
                compose.runOnUiThread(new QuotedMessageUpdateTask(this, message));
                super.loadMessageForViewBodyAvailable(account, folder, uid, message);
            }
        }
    }

    @Override
    public final void loadMessageForViewFailed(Account account, String folder, String uid,
            Throwable throwable) {
        // Failures are passed on unchanged; the compose screen takes no action here.
        super.loadMessageForViewFailed(account, folder, uid, throwable);
    }

    @Override
    public final void loadMessageForViewFinished(Account account, String folder, String uid,
            net.renrira.secmail.store.MailMessage message) {
        if (compose.messageReference != null) {
            if (compose.messageReference.uid.equals(uid)) {
                compose.handler.sendEmptyMessage(2);
                super.loadMessageForViewFinished(account, folder, uid, message);
            }
        }
    }

    @Override
    public final void loadMessageForViewStarted(Account account, String folder, String uid) {
        if (compose.messageReference != null) {
            if (compose.messageReference.uid.equals(uid)) {
                compose.handler.sendEmptyMessage(1);
                super.loadMessageForViewStarted(account, folder, uid);
            }
        }
    }

    @Override
    public final void messageUidChanged(Account account, String folder, String uid, String newUid) {
        if (compose.messageReference != null) {
            Account currentAccount = AccountManager.getInstance(compose).getAccount(
                    compose.messageReference.accountUuid);
            String currentFolder = compose.messageReference.folderName;
            String currentUid = compose.messageReference.uid;

            // A change counts only when both account and folder match; otherwise an equal UID from
            // another folder could be taken for this message.
            if (account.equals(currentAccount) && folder.equals(currentFolder)) {
                if (uid.equals(currentUid)) {
                    // Updating the reference keeps later lookups of this message working after its
                    // UID changes.
                    compose.messageReference.uid = newUid;
                }

                // The source message is checked apart from the reference, since it may be null
                // before its body has loaded.
                if (compose.sourceMessage != null && uid.equals(compose.sourceMessage.getUid())) {
                    compose.sourceMessage.setUid(newUid);
                }
            }
        }
        // Unlike the other callbacks, the superclass is notified for every UID change, matched or
        // not.
        super.messageUidChanged(account, folder, uid, newUid);
    }
}
