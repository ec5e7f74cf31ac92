package net.renrira.secmail.settings.check;

import java.io.File;

import net.renrira.secmail.store.mime.MimeBodyPart;

/**
 * An attachment of a stored message. Its content is kept in a file of the local store once it has
 * been downloaded; until then the part has headers only.
 */
public class LocalBodyPart extends MimeBodyPart {
    private final long attachmentId;
    private final File content;

    LocalBodyPart(long attachmentId, File content, String contentType, String disposition, String contentId) {
        this.attachmentId = attachmentId;
        this.content = content;
        setHeader("Content-Type", contentType);
        setHeader("Content-Disposition", disposition);
        if (contentId != null) {
            setHeader("Content-ID", "<" + contentId + ">");
        }
        setHeader("Content-Transfer-Encoding", "base64");
        if (content.exists()) {
            FileBody fileBody = new FileBody(content.getPath());
            fileBody.setEncoding("base64");
            body = fileBody;
        }
    }

    /**
     * The id AttachmentProvider serves the content under; -1 when the part is not stored.
     */
    public long getAttachmentId() {
        return attachmentId;
    }

    /**
     * The file with the content, or null while it has not been downloaded.
     */
    public Object getStoredContent() {
        return content.exists() ? content : null;
    }
}
