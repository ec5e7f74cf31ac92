package net.renrira.secmail.activity;

import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.store.MessagingException;

/**
 * Applies a loaded source message on the UI thread. If the compose screen has already processed
 * its source, the message is processed again, and on failure the quoted text is hidden and the
 * error logged. Otherwise the message is processed for the first time.
 */
final class QuotedMessageUpdateTask implements Runnable {
    final MessageViewCallback owner;
    private final net.renrira.secmail.store.MailMessage message;

    QuotedMessageUpdateTask(MessageViewCallback callback,
            net.renrira.secmail.store.MailMessage message2) {
        owner = callback;
        message = message2;
    }

    @Override
    public final void run() {
        // The flag chooses between a first pass and a repeat one, so quoting runs again when the
        // body arrives after the first pass.
        if (owner.compose.sourceProcessed) {
            try {
                owner.compose.reprocessSourceMessage();
            } catch (MessagingException e) {
                // On failure the quoted text is hidden and not shown stale, as the log message
                // says.
                owner.compose.showOrHideQuotedText(PanelVisibility.HIDE);
                Logger.e(
                        "secmail",
                        "Could not re-process source message; deleting quoted text to be safe.",
                        e);
            }

            // Runs whether or not reprocessing threw, so the compose screen always learns the pass
            // ended.
            owner.compose.onSourceMessageReprocessed();
        } else {
            owner.compose.processSourceMessage(message);
            owner.compose.onSourceMessageProcessed();
        }
    }
}
