package net.renrira.secmail.settings.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.store.AuthenticationException;
import net.renrira.secmail.store.CertVerifyException;
import net.renrira.secmail.store.MailSession;
import net.renrira.secmail.store.OutgoingTransport;
import net.renrira.stubs.LocalNameService;

/**
 * The server checks of account setup (AccountCheckTask) and of the password re-check
 * (SettingsCheckTask): the incoming store's checkSettings, then the outgoing transport's open.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServerCheckTest {
    private static final String EMAIL = "alice@" + TestMailServer.DOMAIN;
    /** Characters that the URI must carry through its two encodings. */
    private static final String PASSWORD = "se cr%t:+@1";

    private TestMailServer server;

    @Before
    public void setUp() {
        server = new TestMailServer();
        server.greenMail.setUser(EMAIL, EMAIL, PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        LocalNameService.trust(true);
    }

    private Account account(String password) {
        Account account = AccountManager.getInstance(RuntimeEnvironment.getApplication()).newAccount();
        account.setEmail(EMAIL);
        account.setStoreUri(server.imapUri(EMAIL, password));
        account.setTransportUri(server.smtpUri(EMAIL, password));
        return account;
    }

    @Test
    public void rightPasswordPassesBothChecks() throws Exception {
        Account account = account(PASSWORD);
        account.getAccountInfoLoader().checkSettings();
        OutgoingTransport transport = OutgoingTransport.getInstance(account);
        transport.close();
        transport.open();
        transport.close();
    }

    @Test
    public void wrongPasswordIsAnAuthenticationFailure() throws Exception {
        Account account = account("wrong");
        try {
            account.getAccountInfoLoader().checkSettings();
            fail("IMAP login with a wrong password");
        } catch (AuthenticationException expected) {
        }
        try {
            OutgoingTransport.getInstance(account).open();
            fail("SMTP login with a wrong password");
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void selfSignedCertificateGivesItsChainAndIsTrustedOnceAccepted() throws Exception {
        LocalNameService.trust(false);
        Account account = account(PASSWORD);
        X509Certificate[] chain = null;
        try {
            account.getAccountInfoLoader().checkSettings();
            fail("untrusted certificate accepted");
        } catch (CertVerifyException e) {
            chain = e.getCertChain();
        }
        assertNotNull(chain);
        assertEquals(LocalNameService.certificate(), chain[0]);
        MailSession.acceptCertificate("imap." + TestMailServer.DOMAIN, server.greenMail.getImaps().getPort(), chain[0]);
        account.getAccountInfoLoader().checkSettings();
    }
}
