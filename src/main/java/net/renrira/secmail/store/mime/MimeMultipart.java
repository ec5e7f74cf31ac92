package net.renrira.secmail.store.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import jakarta.mail.internet.ContentType;
import jakarta.mail.util.ByteArrayDataSource;

import org.apache.commons.io.IOUtils;

import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Multipart;

/**
 * MIME 多部件邮件体. 写出格式: [preamble CRLF] 每个部件 "--boundary" CRLF 部件 CRLF,
 * 最后 "--boundary--" CRLF.
 */
public class MimeMultipart extends Multipart {
    private static final byte[] CRLF = { '\r', '\n' };

    public String boundary;
    /** 不含 boundary 参数的 Content-Type */
    private String contentType = "multipart/mixed";
    String transferEncoding;

    public MimeMultipart() {
        boundary = "----=_Part_" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 可只给子类型及参数, 如 "signed; protocol=..."; 也可给完整的 "multipart/..." 类型.
     */
    public void setContentType(String contentType) {
        String type = MessageConverter.getHeaderParameter(contentType, null);
        this.contentType = type.indexOf('/') < 0 ? "multipart/" + contentType.trim() : contentType;
    }

    @Override
    public String getContentType() {
        return contentType + "; boundary=\"" + boundary + "\"";
    }

    /**
     * 包含本多部件的部件的 Content-Transfer-Encoding(7bit 或 8bit), 在 setBody 时写入其邮件头.
     */
    public void setTransferEncoding(String transferEncoding) {
        this.transferEncoding = transferEncoding;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write the multipart", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        byte[] delimiter = ("--" + boundary).getBytes("US-ASCII");
        if (preamble != null) {
            out.write(preamble.getBytes("UTF-8"));
            out.write(CRLF);
        }
        if (getCount() == 0) {
            out.write(delimiter);
            out.write(CRLF);
        }
        for (int i = 0; i < getCount(); i++) {
            out.write(delimiter);
            out.write(CRLF);
            getBodyPart(i).writeTo(out);
            out.write(CRLF);
        }
        out.write(delimiter);
        out.write('-');
        out.write('-');
        out.write(CRLF);
    }

    /**
     * 按 Content-Type 解析部件内容: multipart 拆成 MimeMultipart(子部件为 MimeBodyPart),
     * 其他内容保留为原编码的 BinaryBody.
     */
    static BodyPart parseBody(String contentType, String encoding, byte[] raw) throws MessagingException {
        if (!MimeHeader.mimeType(contentType).startsWith("multipart/")) {
            return new BinaryBody(raw, encoding);
        }
        try {
            String unfolded = MessageConverter.unfold(contentType);
            ContentType type = new ContentType(unfolded);
            MimeMultipart multipart = new MimeMultipart();
            multipart.boundary = type.getParameter("boundary");
            if (multipart.boundary == null) {
                throw new MessagingException("Missing boundary in " + contentType);
            }
            type.getParameterList().remove("boundary");
            multipart.contentType = type.toString();
            multipart.transferEncoding = encoding;
            jakarta.mail.internet.MimeMultipart parsed =
                    new jakarta.mail.internet.MimeMultipart(new ByteArrayDataSource(raw, unfolded));
            int count = parsed.getCount();
            String preamble = parsed.getPreamble();
            if (preamble != null) {
                // 各行以 line.separator 连接并结尾; 还原为 CRLF, 末尾的换行属于第一个分隔行
                String separator = System.getProperty("line.separator");
                if (preamble.endsWith(separator)) {
                    preamble = preamble.substring(0, preamble.length() - separator.length());
                }
                multipart.preamble = preamble.replace(separator, "\r\n");
            }
            for (int i = 0; i < count; i++) {
                jakarta.mail.internet.MimeBodyPart parsedPart = (jakarta.mail.internet.MimeBodyPart) parsed.getBodyPart(i);
                MimeBodyPart part = new MimeBodyPart();
                part.header.load(parsedPart.getAllHeaderLines());
                byte[] content = IOUtils.toByteArray(parsedPart.getRawInputStream());
                part.size = content.length;
                part.body = parseBody(part.getContentType(), part.getContentTransferEncoding(), content);
                if (part.body instanceof Multipart) {
                    ((Multipart) part.body).setParent(part);
                }
                multipart.addBodyPart(part);
            }
            return multipart;
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("Unable to parse the multipart " + contentType, e);
        } catch (IOException e) {
            throw new MessagingException("Unable to read the multipart", e);
        }
    }
}
