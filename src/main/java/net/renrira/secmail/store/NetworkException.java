/*
 * A final MessagingException subtype whose only public constructor takes a message; the
 * constructor that also keeps a cause is private.
 */
package net.renrira.secmail.store;

public final class NetworkException extends MessagingException {
    public final static long NEGATIVE_ONE = -1L;

    public NetworkException(final String message) {
        super(message);
    }

    private NetworkException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
