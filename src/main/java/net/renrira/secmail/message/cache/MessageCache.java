package net.renrira.secmail.message.cache;

import net.renrira.secmail.store.MailMessage;

/**
 * Keeps loaded messages of a thread view, so they are not loaded again while shown.
 */
public interface MessageCache {
    void add(MailMessage message);
}
