/*
 * Mutable holder for one message's listing fields: the store message, folder, identifiers,
 * addresses, preview, flags, MIME type and dates.
 */
package net.renrira.secmail;

import java.util.Date;

public final class MessageDetails {

    public net.renrira.secmail.store.MailMessage key;
    public FolderInfo folder;
    public String uid;
    public String folderName;
    public String messageId;
    public String from;
    public String replyTo;
    public String[] recipients;
    public String subject;
    public CharSequence preview;
    public boolean read;
    public boolean answered;
    public boolean deleted;
    public boolean hasAttachments;
    public boolean hidden = false;
    public String mimeType;
    public boolean flagged;
    public Date sentDate;
    public Date receivedDate;

    /**
     * Equality based on the underlying {@link net.renrira.secmail.store.MailMessage} objects
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof MessageDetails)) {
            return false;
        }
        MessageDetails other = (MessageDetails) o;
        // Throws NullPointerException if this key is null; the other key may be null because it is
        // only the argument.
        return key.equals(other.key);
    }

    /**
     * Based on the uid hashcode
     */
    @Override
    public final int hashCode() {
        // uid must be set before the object is hashed, for instance in a hash-based collection, or
        // this throws NullPointerException.
        return uid.hashCode();
    }
}
