package net.renrira.secmail.crypto;

/**
 * The signed data of a message cannot be read for verification.
 */
public final class SignatureVerificationException extends Exception {
    private static final long serialVersionUID = 1L;

    public SignatureVerificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
