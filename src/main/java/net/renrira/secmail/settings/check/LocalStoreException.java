package net.renrira.secmail.settings.check;

import net.renrira.secmail.store.MessagingException;

/**
 * The local store of an account could not be opened or used.
 */
public class LocalStoreException extends MessagingException {
    public LocalStoreException(String message) {
        super(message);
    }

    public LocalStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
