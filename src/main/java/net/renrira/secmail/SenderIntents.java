package net.renrira.secmail;

/**
 * Static library class for holding public intent extras
 *
 */

public final class SenderIntents {
    /**
     * Shares the package-prefixed naming scheme used by the MessageIntents extras.
     */
    public static final String EXTRA_SENDER = "net.renrira.secmail.intent.extra.SENDER";

}
