package net.renrira.secmail.store;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

/**
 * SMTP 发信 (transport URI smtp://, smtp+ssl+://, smtp+tls+://user:password@host[:port]),
 * 经 Jakarta Mail; URI 带用户名时登录.
 */
public class SmtpTransport extends OutgoingTransport {
    private final AccountInfo info;
    private Session session;
    private Transport transport;

    public SmtpTransport(String uri) {
        info = decodeUri(uri);
    }

    public static String createUri(AccountInfo info) {
        return MailSession.createUri(info, "smtp");
    }

    public static AccountInfo decodeUri(String uri) {
        return MailSession.decodeUri(uri, "SMTP", "smtp", 25, 465, 587);
    }

    @Override
    public synchronized void open() throws MessagingException {
        if (transport != null && transport.isConnected()) {
            return;
        }
        try {
            session = MailSession.getSession("smtp", info);
            transport = session.getTransport(MailSession.protocol("smtp", info));
            transport.connect(info.host, info.port, info.username, info.password);
        } catch (jakarta.mail.MessagingException e) {
            transport = null;
            throw MailSession.translate(e, "smtp", info);
        }
    }

    @Override
    public synchronized void close() {
        if (transport != null) {
            try {
                transport.close();
            } catch (jakarta.mail.MessagingException ignored) {
                // closed either way
            }
            transport = null;
        }
    }

    @Override
    public synchronized void sendMessage(MailMessage message) throws MessagingException {
        List<InternetAddress> recipients = new ArrayList<InternetAddress>();
        try {
            for (RecipientType type : RecipientType.values()) {
                for (Address address : message.getRecipients(type)) {
                    recipients.add(new InternetAddress(address.getAddress()));
                }
            }
        } catch (AddressException e) {
            throw new MessagingException("Invalid recipient: " + e.getRef(), e);
        }
        if (recipients.isEmpty()) {
            throw new MessagingException("The message has no recipients");
        }
        open();
        try {
            jakarta.mail.internet.MimeMessage wire = new jakarta.mail.internet.MimeMessage(session,
                    new ByteArrayInputStream(MailSession.toBytes(message)));
            wire.removeHeader("Bcc");
            transport.sendMessage(wire, recipients.toArray(new InternetAddress[recipients.size()]));
        } catch (jakarta.mail.MessagingException e) {
            throw MailSession.translate(e, "smtp", info);
        }
    }
}
