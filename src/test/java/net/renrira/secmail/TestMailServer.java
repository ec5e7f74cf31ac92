package net.renrira.secmail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import net.renrira.stubs.LocalNameService;

/**
 * GreenMail for the tests: IMAPS, SMTPS and POP3S on free loopback ports, presenting the
 * stand-in certificate (trusted) and reached under the test mail domain's host names.
 */
public final class TestMailServer {
    public static final String DOMAIN = LocalNameService.MAIL_DOMAIN;

    public final GreenMail greenMail;
    private final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();

    public TestMailServer() {
        this(0, 0);
    }

    /**
     * imapsPort, smtpsPort: fixed ports (993 and 465 are the ones setup guesses), 0 for free ones.
     */
    public TestMailServer(int imapsPort, int smtpsPort) {
        // GreenMail's connection threads end each TLS connection with an uncaught exception: they
        // are the test's server, not the app's threads, so the app's crash handler does not see them
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (!thread.getName().contains("<-") && appHandler != null) {
                    appHandler.uncaughtException(thread, e);
                }
            }
        });
        LocalNameService.point();
        LocalNameService.keyStoreFile();
        LocalNameService.trust(true);
        greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(imapsPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
                new ServerSetup(smtpsPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3S)});
        greenMail.start();
    }

    /**
     * A URI as Provider.setUserCredentials builds it: user and password URL-encoded, then quoted by
     * the URI constructor.
     */
    private static String uri(String scheme, String email, String password, String host, int port) {
        try {
            return new URI(scheme, URLEncoder.encode(email, "UTF-8") + ":" + URLEncoder.encode(password, "UTF-8"),
                    host + "." + DOMAIN, port, null, null, null).toString();
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The account URIs as the setup screens build them (imap+ssl+://, pop3+ssl+://, smtp+ssl+://).
     */
    public String imapUri(String email, String password) {
        return uri("imap+ssl+", email, password, "imap", greenMail.getImaps().getPort());
    }

    public String pop3Uri(String email, String password) {
        return uri("pop3+ssl+", email, password, "pop", greenMail.getPop3s().getPort());
    }

    public String smtpUri(String email, String password) {
        return uri("smtp+ssl+", email, password, "smtp", greenMail.getSmtps().getPort());
    }

    /**
     * Stops the servers and waits for their connection threads, so that their end does not fall
     * into a later test.
     */
    public void stop() throws InterruptedException {
        greenMail.stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().contains("<-")) {
                thread.join(5000);
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
    }
}
