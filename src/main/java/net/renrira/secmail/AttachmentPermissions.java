/*
 * Holds the permission name string for reading attachments.
 */
package net.renrira.secmail;

public final class AttachmentPermissions {

    /**
     * Permission for reading attachments.
     */
    public static final String ATTACHMENT_PERMISSION = "net.renrira.secmail.permission.READ_ATTACHMENT";
}
