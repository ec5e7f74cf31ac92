/*
 * Saves the message being composed as a draft on a background thread and records the saved draft's
 * id on the compose screen.
 */
package net.renrira.secmail.activity;

import android.os.AsyncTask;

import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.mime.MimeMessage;

/**
 * 在子线程中保存草稿
 */
final class DraftSaveTask extends AsyncTask {
    final MessageCompose compose;

    private DraftSaveTask(MessageCompose messagecompose) {
        compose = messagecompose;
    }

    DraftSaveTask(MessageCompose messagecompose, byte unused) {
        this(messagecompose);
    }

    /**
     * 在子线程的doInBackground中执行
     */
    private Void saveDraft() {
        try {
            MimeMessage draftMessage = compose.createMessage(true);
            // When editing an existing draft, the new message reuses the referenced message's uid.
            if (compose.action == ComposeMode.EDIT_DRAFT && compose.messageReference != null) {
                draftMessage.setUid(compose.messageReference.uid);
            }
            // The current draftId is passed in and then replaced with the id of the saved message,
            // so the next save passes that id.
            MailMessage message = MessagingController.getInstance(compose.getApplication()).saveDraft(compose.account, draftMessage, compose.draftId);
            compose.draftId = MessagingController.getMessageId(message);
            compose.handler.sendEmptyMessage(4);
        } catch (MessagingException e) {
            Logger.e("secmail", "Failed to create new message for send or save.", e);
            // The failure is logged and rethrown unchecked, since doInBackground cannot declare
            // checked exceptions.
            throw new RuntimeException("Failed to create a new message for send or save.", e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return saveDraft();
    }

}
