package net.renrira.secmail.store.mime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Part;
import net.renrira.secmail.store.RecipientType;

public class MimeMessageTest {

    private static final String MESSAGE = ""
            + "From: =?UTF-8?B?5byg5LiJ?= <zhang@example.com>\r\n"
            + "To: \"Doe, John\" <john@example.com>, bob@example.com\r\n"
            + "Subject: =?UTF-8?B?5rWL6K+V?= report\r\n"
            + " folded\r\n"
            + "Date: Tue, 10 Dec 2024 08:30:00 +0800\r\n"
            + "Message-ID: <1@example.com>\r\n"
            + "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed;\r\n"
            + " boundary=\"outer\"\r\n"
            + "\r\n"
            + "This is a multi-part message in MIME format.\r\n"
            + "--outer\r\n"
            + "Content-Type: multipart/alternative; boundary=\"inner\"\r\n"
            + "\r\n"
            + "--inner\r\n"
            + "Content-Type: text/plain; charset=utf-8\r\n"
            + "Content-Transfer-Encoding: quoted-printable\r\n"
            + "\r\n"
            + "Hello =E4=BD=A0=E5=A5=BD\r\n"
            + "second line\r\n"
            + "--inner\r\n"
            + "Content-Type: text/html; charset=utf-8\r\n"
            + "Content-Transfer-Encoding: base64\r\n"
            + "\r\n"
            + "PGI+SGVsbG88L2I+\r\n"
            + "--inner--\r\n"
            + "\r\n"
            + "--outer\r\n"
            + "Content-Type: application/pdf; name=\"=?UTF-8?B?5oql5ZGKLnBkZg==?=\"\r\n"
            + "Content-Disposition: attachment; filename*=UTF-8''%E6%8A%A5%E5%91%8A.pdf\r\n"
            + "Content-Transfer-Encoding: base64\r\n"
            + "\r\n"
            + "JVBERi0xLjQK\r\n"
            + "--outer--\r\n";

    private static byte[] write(Part part) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part.writeTo(out);
        return out.toByteArray();
    }

    private static MimeMessage parse(byte[] data) throws MessagingException {
        return new MimeMessage(new ByteArrayInputStream(data));
    }

    @Test
    public void parsedMessageReadsAndWritesBackUnchanged() throws Exception {
        byte[] data = MESSAGE.getBytes("ISO-8859-1");
        MimeMessage message = parse(data);

        assertEquals("测试 report folded", message.getSubject());
        assertEquals("张三", message.getFrom()[0].getPersonal());
        assertEquals("Doe, John", message.getRecipients(RecipientType.TO)[0].getPersonal());
        assertEquals(0, message.getRecipients(RecipientType.CC).length);
        assertEquals(1733790600000L, message.getSentDate().getTime());
        assertTrue(message.isMimeType("multipart/mixed"));

        MimeMultipart mixed = (MimeMultipart) message.getBody();
        assertEquals("outer", mixed.boundary);
        assertEquals("This is a multi-part message in MIME format.", mixed.getPreamble());
        MimeMultipart alternative = (MimeMultipart) mixed.getBodyPart(0).getBody();
        assertEquals(2, alternative.getCount());
        assertEquals("<b>Hello</b>", MessageConverter.getText(message, "text/html"));
        assertEquals("Hello 你好 second line", message.getPreview());

        assertTrue(message.hasAttachments());
        Part attachment = mixed.getBodyPart(1);
        assertEquals("报告.pdf", MessageConverter.getHeaderParameter(MessageConverter.unfold(attachment.getContentType()), "name"));
        assertEquals("报告.pdf", MessageConverter.getHeaderParameter(attachment.getDisposition(), "filename"));
        assertEquals("%PDF-1.4\n", new String(IOUtils.toByteArray(attachment.getBody().getInputStream()), "US-ASCII"));

        assertArrayEquals(data, write(message));
    }

    @Test
    public void builtMessageWithAttachmentReadsBack() throws Exception {
        byte[] bytes = new byte[300];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address("zhang@example.com", "张三"));
        message.setRecipients(RecipientType.TO, Address.parse("\"Doe, John\" <john@example.com>, bob@example.com"));
        message.addRecipients(RecipientType.CC, new Address[] { new Address("carol@example.com", "卡罗尔") });
        message.setSubject("季度报告 Q4 的很长很长很长很长很长很长很长很长很长很长很长很长的主题");
        message.setSentDate(new Date(1733790600000L));
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setBody(new TextBody("第一行\nSecond line = end\n"));
        multipart.addBodyPart(text);
        MimeBodyPart attachment = new MimeBodyPart(new BinaryBody(bytes, null));
        attachment.setHeader("Content-Type", "application/octet-stream; name=\"data.bin\"");
        attachment.setHeader("Content-Disposition", "attachment; filename=\"data.bin\"");
        attachment.setHeader("Content-Transfer-Encoding", "base64");
        attachment.getBody().setEncoding("base64");
        multipart.addBodyPart(attachment);
        message.setBody(multipart);

        MimeMessage back = parse(write(message));
        assertEquals(message.getSubject(), back.getSubject());
        assertEquals("张三", back.getFrom()[0].getPersonal());
        assertEquals(2, back.getRecipients(RecipientType.TO).length);
        assertEquals("卡罗尔", back.getRecipients(RecipientType.CC)[0].getPersonal());
        assertEquals(1733790600000L, back.getSentDate().getTime());
        assertEquals("第一行\nSecond line = end\n", MessageConverter.getText(back, "text/plain").replace("\r\n", "\n"));
        assertEquals("第一行 Second line = end", back.getPreview());
        assertTrue(back.hasAttachments());
        MimeMultipart parts = (MimeMultipart) back.getBody();
        assertArrayEquals(bytes, IOUtils.toByteArray(parts.getBodyPart(1).getBody().getInputStream()));

        MimeMessage plain = new MimeMessage();
        plain.setHeader("Content-Type", "text/html");
        plain.setBody(new TextBody("<p>hi</p>"));
        assertEquals("text/html; charset=utf-8", plain.getContentType());
        assertFalse(plain.hasAttachments());
    }

    /**
     * The layout SmimeSigner builds: the first part of multipart/signed must read back as the
     * very bytes that were signed.
     */
    @Test
    public void signedFirstPartReadsBackAsTheSignedBytes() throws Exception {
        MimeMessage message = parse(MESSAGE.getBytes("ISO-8859-1"));
        MimeBodyPart content = new MimeBodyPart(message.getBody());
        for (String name : message.getHeaderNames()) {
            if (name.toLowerCase().startsWith("content-")) {
                content.addHeader(name, message.getHeader(name)[0]);
            }
        }
        byte[] signed = write(content);
        byte[] signature = { 0x30, (byte) 0x82, 0x01, 0x00, 0x7f };
        MimeBodyPart signaturePart = new MimeBodyPart();
        signaturePart.setHeader("Content-Type", "application/x-pkcs7-signature; name=smime.p7s");
        signaturePart.setHeader("Content-Transfer-Encoding", "base64");
        BinaryBody signatureBody = new BinaryBody(signature, null);
        signatureBody.setEncoding("base64");
        signaturePart.setBody(signatureBody);
        MimeMultipart signedMime = new MimeMultipart();
        signedMime.setContentType("signed; protocol=\"application/x-pkcs7-signature\"; micalg=SHA1");
        signedMime.addBodyPart(content);
        signedMime.addBodyPart(signaturePart);
        signedMime.setTransferEncoding("7bit");
        message.setBody(signedMime);

        MimeMessage back = parse(write(message));
        assertTrue(back.isMimeType("multipart/signed"));
        assertEquals("7bit", back.getContentTransferEncoding());
        assertEquals("application/x-pkcs7-signature", MessageConverter.getHeaderParameter(
                MessageConverter.unfold(back.getContentType()), "protocol"));
        MimeMultipart parts = (MimeMultipart) back.getBody();
        assertEquals(signedMime.boundary, parts.boundary);
        assertArrayEquals(signed, write(parts.getBodyPart(0)));
        assertArrayEquals(signature, IOUtils.toByteArray(parts.getBodyPart(1).getBody().getInputStream()));
    }

    @Test
    public void malformedMessagesThrowMessagingException() throws Exception {
        String[] malformed = {
                "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\nno boundary line\r\n",
                "Content-Type: multipart/mixed\r\n\r\n--b\r\n\r\nx\r\n--b--\r\n",
                "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: multipart/related\r\n\r\nx\r\n--b--\r\n",
        };
        for (String text : malformed) {
            try {
                parse(text.getBytes("ISO-8859-1"));
                fail(text);
            } catch (MessagingException expected) {
            }
        }
        try {
            new MimeMessage(new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("connection reset");
                }
            });
            fail();
        } catch (MessagingException expected) {
        }
    }

    @Test
    public void headerParametersAndTypePatterns() {
        String disposition = MessageConverter.unfold("attachment;\r\n filename*0*=UTF-8''%E6%8A%A5; filename*1*=%E5%91%8A.pdf;\r\n size=1024");
        assertEquals("attachment", MessageConverter.getHeaderParameter(disposition, null));
        assertEquals("报告.pdf", MessageConverter.getHeaderParameter(disposition, "filename"));
        assertEquals("1024", MessageConverter.getHeaderParameter(disposition, "size"));
        assertEquals("a;b \"c\".txt", MessageConverter.getHeaderParameter("text/plain; name=\"a;b \\\"c\\\".txt\"", "name"));
        assertNull(MessageConverter.getHeaderParameter("text/plain", "name"));
        assertNull(MessageConverter.getHeaderParameter(null, "size"));

        assertTrue(MessageConverter.mimeTypeMatches("application/vnd.ms-powerpoint", "application/*powerpoint"));
        assertTrue(MessageConverter.mimeTypeMatches("IMAGE/svg+xml", "image/*"));
        assertFalse(MessageConverter.mimeTypeMatches("text/plain", "image/*"));
        assertTrue(MessageConverter.mimeTypeMatchesAny("application/pdf", new String[] { "image/*", "application/pdf" }));
    }
}
