package net.renrira.secmail.activity.misc;

/**
 * How far an attachment of the compose screen has been read: only its uri, its name and size, or
 * its whole content (copied to a file of the app); CANCELLED when it could not be read.
 */
public enum AttachmentState {
    URI_ONLY,
    METADATA,
    COMPLETE,
    CANCELLED
}
