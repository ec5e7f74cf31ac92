package net.renrira.secmail.settings.check;

import android.database.Cursor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;

import jakarta.mail.Header;
import jakarta.mail.internet.InternetHeaders;

import org.apache.commons.io.IOUtils;

import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Multipart;
import net.renrira.secmail.store.mime.MimeMessage;

/**
 * A message of the local store. Read from the store it carries its headers, flags, preview and
 * HTML text; its body (the text plus one LocalBodyPart per attachment) is loaded by
 * LocalFolder.fetch with FetchItem.BODY.
 */
public class LocalMessage extends MimeMessage {
    private long threadRoot = -1;
    private String preview;
    private String htmlContent;
    private int attachmentCount = -1;

    /**
     * A message not stored yet; LocalFolder.appendMessages stores it.
     */
    public LocalMessage(String uid, LocalFolder folder) {
        this.uid = uid;
        this.folder = folder;
    }

    /**
     * Reads a row of LocalFolder.COLUMNS and the headers of the stored message.
     */
    LocalMessage(LocalFolder folder, Cursor c) throws MessagingException {
        this(c.getString(1), folder);
        id = c.getLong(0);
        if (c.getInt(2) == 1) {
            flags.add(Flag.SEEN);
        }
        if (c.getInt(3) == 1) {
            flags.add(Flag.FLAGGED);
        }
        if (c.getInt(4) == 1) {
            flags.add(Flag.ANSWERED);
        }
        if (c.getInt(5) == 1) {
            flags.add(Flag.FORWARDED);
        }
        if (c.getInt(6) == 1) {
            flags.add(Flag.DELETED);
        }
        String other = c.getString(7);
        if (other != null && other.length() > 0) {
            for (String name : other.split(",")) {
                flags.add(Flag.valueOf(name));
            }
        }
        internalDate = new Date(c.getLong(8));
        threadRoot = c.getLong(9);
        preview = c.getString(10);
        htmlContent = c.getString(11);
        attachmentCount = c.getInt(12);
        size = c.getInt(13);
        loadHeaders();
    }

    private void loadHeaders() throws MessagingException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(getFolder().getMessageFile(id)));
            Enumeration<?> headers = new InternetHeaders(in).getAllHeaders();
            while (headers.hasMoreElements()) {
                Header header = (Header) headers.nextElement();
                addHeader(header.getName(), header.getValue());
            }
        } catch (IOException e) {
            throw new LocalStoreException("Unable to read message " + id, e);
        } catch (jakarta.mail.MessagingException e) {
            throw new LocalStoreException("Unable to read the header of message " + id, e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    void setStored(long id, long threadRoot) {
        this.id = id;
        this.threadRoot = threadRoot;
    }

    void setFolder(LocalFolder folder) {
        this.folder = folder;
    }

    @Override
    public LocalFolder getFolder() {
        return (LocalFolder) folder;
    }

    /**
     * The id of the first message of this message's thread.
     */
    public long getThreadId() {
        return threadRoot;
    }

    /**
     * The text of the message as HTML (plain text is converted).
     */
    public String getHtmlContent() {
        return htmlContent;
    }

    @Override
    public String getPreview() {
        return id != -1 ? preview : super.getPreview();
    }

    /**
     * A stored message: the size of the message as stored; for one stored with its headers only, the size the
     * server gave.
     */
    @Override
    public int getSize() {
        return id == -1 ? super.getSize() : isSet(Flag.X_DOWNLOADED_PARTIAL) ? size
                : (int) getFolder().getMessageFile(id).length();
    }

    @Override
    public boolean hasAttachments() {
        return id != -1 ? attachmentCount > 0 : super.hasAttachments();
    }

    /**
     * Sets the flag; a stored message keeps it in the store.
     */
    @Override
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        super.setFlag(flag, set);
        if (id != -1) {
            getFolder().saveFlags(this);
        }
    }

    /**
     * Puts the stored text and attachments in place as the body; the headers stay as received.
     */
    void loadBody(BodyPart body) {
        this.body = body;
        if (body instanceof Multipart) {
            ((Multipart) body).setParent(this);
        }
    }

    /**
     * The message as received, parsed again.
     */
    private MimeMessage readStored() throws MessagingException, IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(getFolder().getMessageFile(id)));
        try {
            return new MimeMessage(in);
        } finally {
            in.close();
        }
    }

    /**
     * The decoded content of an S/MIME message that carries its signed or encrypted data as its
     * body (application/pkcs7-mime); null if it cannot be read.
     */
    public InputStream getContentStream() {
        try {
            BodyPart stored = readStored().getBody();
            return stored == null ? null : stored.getInputStream();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The decoded signature of a multipart/signed message (its second part); null if there is none.
     */
    public byte[] getSignature() {
        try {
            BodyPart stored = readStored().getBody();
            if (!(stored instanceof Multipart) || ((Multipart) stored).getCount() < 2) {
                return null;
            }
            BodyPart signature = ((Multipart) stored).getBodyPart(1).getBody();
            return signature == null ? null : IOUtils.toByteArray(signature.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }
}
