/*
 * Builds the outgoing message, sends it through MessagingController on a background thread, then
 * deletes the draft it was saved as.
 */
package net.renrira.secmail.activity;

import android.os.AsyncTask;

import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.mime.MimeMessage;

/**
 * 在子线程中发送邮件，发送后删除对应的草稿
 */
final class SendMessageTask extends AsyncTask {

    final MessageCompose compose;

    private SendMessageTask(MessageCompose message) {
        compose = message;
    }

    SendMessageTask(MessageCompose message, byte unused) {
        this(message);
    }

    /**
     * 在子线程的doInBackground中执行
     */
    private Void sendMessage() {
        try {
            MimeMessage message = compose.createMessage(false); // isDraft = false
            // A failure to mark recipients as contacted is logged and ignored, so it does not stop
            // the send.
            try {
                MessagingController.getInstance(compose.getApplication()).markRecipientsContacted(message);
            } catch (Exception e) {
                Logger.e("secmail", "Failed to mark contact as contacted", e);
            }
            MessagingController.getInstance(compose.getApplication()).sendMessage(compose.account, message);
            long draftId = compose.draftId;
            // -1 means no draft was saved; draftId is reset before the delete so the compose
            // screen no longer holds the removed draft's id.
            if (draftId != -1L) {
                compose.draftId = -1L;
                MessagingController.getInstance(compose.getApplication()).deleteDraft(compose.account, draftId);
            }
        } catch (MessagingException e) {
            // Creation or send failures are rethrown unchecked, since doInBackground cannot throw
            // checked exceptions.
            throw new RuntimeException("Failed to create a new message for send or save", e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return sendMessage();
    }

}
