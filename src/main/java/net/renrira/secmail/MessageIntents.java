package net.renrira.secmail;

/**
 * Static library class for holding public intents and extras
 *
 */
public final class MessageIntents {


    /**
     * Action and extra strings carry the package prefix to avoid clashing with other apps'
     * intents. Senders and receivers must use them verbatim.
     */
    public static final String ACTION_EMAIL_RECEIVED =
        "net.renrira.secmail.intent.action.EMAIL_RECEIVED";

    public static final String ACTION_EMAIL_DELETED =
        "net.renrira.secmail.intent.action.EMAIL_DELETED";

    public static final String ACTION_REFRESH_OBSERVER =
        "net.renrira.secmail.intent.action.REFRESH_OBSERVER";

    /**
     * The account associated with the message
     */
    public static final String EXTRA_ACCOUNT =
        "net.renrira.secmail.intent.extra.ACCOUNT";

    /**
     * Follows the same package-prefixed naming as the other extra keys.
     */
    public static final String EXTRA_FOLDER =
        "net.renrira.secmail.intent.extra.FOLDER";

    /**
     * The date the message was sent
     */
    public static final String EXTRA_SENT_DATE =
        "net.renrira.secmail.intent.extra.SENT_DATE";

    /**
     * The originator of the message
     */
    public static final String EXTRA_FROM =
        "net.renrira.secmail.intent.extra.FROM";

    /**
     * The recipients of the message
     */
    public static final String EXTRA_TO =
        "net.renrira.secmail.intent.extra.TO";

    /**
     * The recipients cc'ed on the message
     */
    public static final String EXTRA_CC =
        "net.renrira.secmail.intent.extra.CC";

    /**
     * The recipients bcc'ed on the message
     */
    public static final String EXTRA_BCC =
        "net.renrira.secmail.intent.extra.BCC";

    /**
     * The subject of the message
     */
    public static final String EXTRA_SUBJECT =
        "net.renrira.secmail.intent.extra.SUBJECT";

    /**
     * Whether the message is from yourself
     */
    public static final String EXTRA_FROM_SELF =
        "net.renrira.secmail.intent.extra.FROM_SELF";

}
