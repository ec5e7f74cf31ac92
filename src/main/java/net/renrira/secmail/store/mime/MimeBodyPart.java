package net.renrira.secmail.store.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.MultipartBodyPart;
import net.renrira.secmail.store.MessagingException;

/**
 * MIME 多部件中的一个部件: 邮件头加邮件体. 写出为各邮件头行、空行、邮件体.
 */
public class MimeBodyPart extends MultipartBodyPart {
    final MimeHeader header = new MimeHeader();
    protected BodyPart body;
    protected int size;

    public MimeBodyPart() {
    }

    /**
     * 包装已有的邮件体, 不设置任何邮件头(由调用者复制).
     */
    public MimeBodyPart(BodyPart body) {
        this.body = body;
    }

    /**
     * 只有邮件头的部件(如部分下载时尚未取得的内容); 参数为 null 时不设置该头.
     */
    public MimeBodyPart(String contentType, String transferEncoding) {
        header.set("Content-Type", contentType);
        header.set("Content-Transfer-Encoding", transferEncoding);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        header.writePart(out, body);
    }

    @Override
    public void setHeader(String name, String value) {
        header.set(name, value);
    }

    @Override
    public void addHeader(String name, String value) {
        header.add(name, value);
    }

    @Override
    public String[] getHeader(String name) {
        return header.get(name);
    }

    @Override
    public void removeHeader(String name) {
        header.remove(name);
    }

    @Override
    public boolean hasHeader(String name) {
        return header.get(name) != null;
    }

    @Override
    public List getHeaders() {
        return header.fields();
    }

    @Override
    public List<byte[]> getHeaderLines() {
        return header.lines();
    }

    @Override
    public void setBody(BodyPart body) throws MessagingException {
        this.body = body;
        header.applyBody(this, body);
    }

    @Override
    public BodyPart getBody() {
        return body;
    }

    /**
     * 以当前的 Content-Transfer-Encoding 保存的原始内容.
     */
    @Override
    public void setRawContent(byte[] raw) {
        body = new BinaryBody(raw, getContentTransferEncoding());
    }

    @Override
    public void saveChanges() throws MessagingException {
    }

    @Override
    public String getContentType() {
        return header.contentType();
    }

    @Override
    public String getMimeType() {
        return MimeHeader.mimeType(getContentType());
    }

    public String getContentTransferEncoding() {
        return header.transferEncoding();
    }

    @Override
    public String getDisposition() {
        return header.first("Content-Disposition");
    }

    @Override
    public String getContentId() {
        return MimeHeader.contentId(header.first("Content-ID"));
    }

    /**
     * 解析得到的部件为原始内容的字节数.
     */
    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String getMessageId() {
        return header.first("Message-ID");
    }

    /**
     * 部件没有 uid.
     */
    @Override
    public String getUid() {
        return null;
    }
}
