package net.renrira.secmail.store;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Part是MIME邮件的基础类. MIME邮件由一个或多个assorted类型内容的BodyParts组成。
 */
public interface Part {
    public void writeTo(OutputStream out) throws IOException, MessagingException;

    public void setHeader(String headerName, String headerValue);
    public void setBody(BodyPart bodyPart) throws MessagingException;

    public void setRawContent(byte[] raw);

    public String getContentType();

    /**
     * Raw List; callers cast the elements themselves.
     */
    public List getHeaders();

    public void addHeader(String headerName, String headerValue);
    public void saveChanges() throws MessagingException;
    /**
     * Returns an array because one header name may appear several times in a MIME part.
     */
    public String[] getHeader(String headerName);
    public void removeHeader(String headerName);

    boolean hasHeader(String name);

    BodyPart getBody();

    String getMimeType();

    int getSize();

    String getMessageId();

    String getUid();

    /**
     * Content-ID without the angle brackets, or null.
     */
    String getContentId();

    String getDisposition();

    /**
     * Header lines as written (folded lines keep their line breaks), without the final CRLF.
     */
    List<byte[]> getHeaderLines();
}
