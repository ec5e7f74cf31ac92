package net.renrira.secmail.store.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeUtility;

import org.apache.commons.io.IOUtils;

import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Multipart;
import net.renrira.secmail.store.Part;
import net.renrira.secmail.store.RecipientType;

/**
 * RFC 822 / MIME 邮件. 可由流解析(parse), 也可逐项设置邮件头和邮件体后 writeTo 写出.
 * 解析得到的邮件头行和叶子部件(BinaryBody)保留原始字节.
 */
public class MimeMessage extends MailMessage {
    private final MimeHeader header = new MimeHeader();
    protected BodyPart body;
    protected int size;

    public MimeMessage() {
    }

    public MimeMessage(InputStream in) throws MessagingException {
        parse(in);
    }

    /**
     * 读入整封邮件, 替换原有的邮件头和邮件体.
     */
    public void parse(InputStream in) throws MessagingException {
        byte[] data;
        try {
            data = IOUtils.toByteArray(in);
        } catch (IOException e) {
            throw new MessagingException("Unable to read the message", e);
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        header.load(stream);
        byte[] raw = new byte[stream.available()];
        stream.read(raw, 0, raw.length);
        size = data.length;
        body = MimeMultipart.parseBody(getContentType(), getContentTransferEncoding(), raw);
        if (body instanceof Multipart) {
            ((Multipart) body).setParent(this);
        }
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

    public String getFirstHeader(String name) {
        return header.first(name);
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
    public Set<String> getHeaderNames() {
        return header.names();
    }

    /**
     * 设置邮件体; multipart 与文本会相应地改写 Content-Type 和 Content-Transfer-Encoding.
     */
    @Override
    public void setBody(BodyPart body) throws MessagingException {
        this.body = body;
        header.set("MIME-Version", "1.0");
        header.applyBody(this, body);
    }

    @Override
    public BodyPart getBody() {
        return body;
    }

    @Override
    public void setRawContent(byte[] raw) {
        body = new BinaryBody(raw, getContentTransferEncoding());
    }

    /**
     * 补上发送所需的 MIME-Version 和 Message-ID.
     */
    @Override
    public void saveChanges() throws MessagingException {
        header.set("MIME-Version", "1.0");
        if (getMessageId() == null) {
            Address[] from = getFrom();
            String address = from.length > 0 ? from[0].getAddress() : "";
            String domain = address.indexOf('@') < 0 ? "localhost" : address.substring(address.indexOf('@') + 1);
            setMessageId("<" + UUID.randomUUID().toString() + "@" + domain + ">");
        }
    }

    @Override
    public String getContentType() {
        return header.contentType();
    }

    @Override
    public String getMimeType() {
        return MimeHeader.mimeType(getContentType());
    }

    public boolean isMimeType(String mimeType) throws MessagingException {
        return getMimeType().equalsIgnoreCase(mimeType);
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
     * 解析得到的邮件为读入的字节数.
     */
    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String getMessageId() {
        return header.first("Message-ID");
    }

    @Override
    public void setMessageId(String messageId) {
        header.set("Message-ID", messageId);
    }

    @Override
    public String getSubject() {
        return decode(header.first("Subject"));
    }

    @Override
    public void setSubject(String subject) {
        header.set("Subject", subject == null ? null : MimeUtility.fold(9, encode(subject)));
    }

    @Override
    public Date getSentDate() {
        String date = header.first("Date");
        try {
            return date == null ? null : new MailDateFormat().parse(MessageConverter.unfold(date));
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void setSentDate(Date sentDate) {
        header.set("Date", sentDate == null ? null : new MailDateFormat().format(sentDate));
    }

    @Override
    public Address[] getFrom() {
        return getAddresses("From");
    }

    @Override
    public void setFrom(Address from) {
        setAddresses("From", from == null ? null : new Address[] { from });
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        return getAddresses(headerName(type));
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) {
        setAddresses(headerName(type), addresses);
    }

    @Override
    public void addRecipients(RecipientType type, Address[] addresses) {
        List<Address> all = new ArrayList<Address>(Arrays.asList(getRecipients(type)));
        all.addAll(Arrays.asList(addresses));
        setRecipients(type, all.toArray(new Address[all.size()]));
    }

    @Override
    public void setReplyTo(Address[] replyTo) {
        setAddresses("Reply-To", replyTo);
    }

    /**
     * 有文件名或 Content-Disposition 为 attachment 的叶子部件即为附件.
     */
    @Override
    public boolean hasAttachments() {
        return hasAttachments(this);
    }

    private static boolean hasAttachments(Part part) {
        if (part.getBody() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getBody();
            for (int i = 0; i < multipart.getCount(); i++) {
                if (hasAttachments(multipart.getBodyPart(i))) {
                    return true;
                }
            }
            return false;
        }
        return MessageConverter.isAttachment(part);
    }

    /**
     * 正文(text/plain, 没有时为去掉标签的 text/html)的前 512 个字符, 空白合并; 没有正文时为 null.
     */
    @Override
    public String getPreview() {
        try {
            String text = MessageConverter.getText(this, "text/plain");
            if (text == null) {
                text = MessageConverter.getText(this, "text/html");
                if (text == null) {
                    return null;
                }
                text = text.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                        .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            }
            text = text.replaceAll("\\s+", " ").trim();
            return text.length() > 512 ? text.substring(0, 512) : text;
        } catch (MessagingException e) {
            return null;
        }
    }

    private static String headerName(RecipientType type) {
        switch (type) {
            case CC:
                return "Cc";
            case BCC:
                return "Bcc";
            default:
                return "To";
        }
    }

    private Address[] getAddresses(String name) {
        String[] values = header.get(name);
        if (values == null) {
            return new Address[0];
        }
        StringBuilder list = new StringBuilder();
        for (String value : values) {
            list.append(list.length() > 0 ? ", " : "").append(MessageConverter.unfold(value));
        }
        return Address.parse(list.toString());
    }

    private void setAddresses(String name, Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            header.remove(name);
            return;
        }
        InternetAddress[] list = new InternetAddress[addresses.length];
        try {
            for (int i = 0; i < addresses.length; i++) {
                list[i] = new InternetAddress(addresses[i].getAddress(), addresses[i].getPersonal(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        header.set(name, InternetAddress.toString(list, name.length() + 2));
    }

    private static String encode(String text) {
        try {
            return MimeUtility.encodeText(text, "UTF-8", null);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return MimeUtility.decodeText(MessageConverter.unfold(value));
        } catch (UnsupportedEncodingException e) {
            return MessageConverter.unfold(value);
        }
    }
}
