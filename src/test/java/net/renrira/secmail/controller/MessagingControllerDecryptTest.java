package net.renrira.secmail.controller;

import static net.renrira.secmail.TestMailServer.local;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.icegreen.greenmail.user.GreenMailUser;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.Account;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.config.AppConfig;
import net.renrira.secmail.config.ConfigLoader;
import net.renrira.secmail.crypto.SmimeEncrypter;
import net.renrira.secmail.crypto.SmimeSigner;
import net.renrira.secmail.crypto.TestCa;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.TextBody;

/**
 * Reading S/MIME mail: a signed and encrypted mail synchronized from the server is marked
 * encrypted, and opening it for view decrypts it with the account's key and verifies its
 * signature; one encrypted for somebody else is marked as failed. The app runs as the S/MIME edition.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = MessagingControllerDecryptTest.SmimeModeApp.class)
public class MessagingControllerDecryptTest {
    /**
     * The S/MIME edition: the app as built with "crypto_mode" set to "smime" in AppConfig.json.
     */
    public static class SmimeModeApp extends Secmail {
        @Override
        public void onCreate() {
            super.onCreate();
            AppConfig config = ConfigLoader.load(this);
            config.cryptoMode = "smime";
            takeConfig(config);
        }
    }

    private static final String DOMAIN = TestMailServer.DOMAIN;
    private static final String ALICE = "alice@" + DOMAIN;
    private static final String BOB = "bob@" + DOMAIN;
    private static final String CAROL = "carol@" + DOMAIN;

    private TestMailServer server;
    private GreenMailUser alice;
    private Application app;
    private MessagingController controller;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = new TestMailServer();
        alice = server.greenMail.setUser(ALICE, ALICE, "secret");
        app = RuntimeEnvironment.getApplication();
        controller = MessagingController.getInstance(app);
        TestCa.issue(ALICE, BOB, CAROL);
        account = server.account(ALICE);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void encryptedMailIsDecryptedAndVerifiedWhenOpened() throws Exception {
        deliver(protectedMail("Plan", "the secret plan", ALICE));
        deliver(protectedMail("Other", "not for alice", CAROL));
        TestMailServer.sync(account);
        LocalMessage plan = local(account, "INBOX", "Plan");
        assertTrue(plan.isSet(Flag.X_SMIME_ENCRYPTED));
        assertFalse(plan.isSet(Flag.X_IBC_OLYM));
        assertFalse(plan.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS));

        ViewListener opened = open(plan);
        assertNotNull(opened.finished);
        assertTrue(opened.decrypted);
        assertTrue(opened.finished.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS));
        assertTrue(opened.finished.isSet(Flag.X_SMIME_SIGNED_CHECK_SUCCESS));
        assertTrue(((LocalMessage) opened.finished).getHtmlContent().contains("the secret plan"));
        assertTrue(local(account, "INBOX", "Plan").getHtmlContent().contains("the secret plan"));

        ViewListener other = open(local(account, "INBOX", "Other"));
        assertNotNull(other.failure);
        assertTrue(local(account, "INBOX", "Other").isSet(Flag.X_SMIME_ENCRYPTED_CHECK_FAIL));
        assertFalse(other.decrypted);
    }

    /**
     * A mail Bob signed and encrypted for the reader.
     */
    private byte[] protectedMail(String subject, String text, String reader) throws Exception {
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address(BOB, "Bob"));
        message.setRecipients(RecipientType.TO, new Address[] {new Address(reader, null)});
        message.setSubject(subject);
        message.setBody(new TextBody(text));
        SmimeSigner.signMessage(message, app.getCacheDir());
        SmimeEncrypter.encrypt(message, app.getCacheDir());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    private void deliver(byte[] raw) throws Exception {
        TestMailServer.deliver(alice, raw);
    }

    private ViewListener open(LocalMessage message) throws Exception {
        ViewListener listener = new ViewListener();
        controller.loadDecryptedMessageForView(account, "INBOX", message.getUid(), listener, false);
        assertTrue(listener.done.await(30, TimeUnit.SECONDS));
        return listener;
    }

    private static class ViewListener extends MessagingListener {
        final CountDownLatch done = new CountDownLatch(1);
        MailMessage finished;
        boolean decrypted;
        Throwable failure;

        @Override
        public void decryptMessageFinished(Account account, String folder, String uid) {
            decrypted = true;
        }

        @Override
        public void decryptMessageFailed(Account account, String folder, String uid, Throwable t) {
            failure = t;
        }

        @Override
        public void loadMessageForViewFinished(Account account, String folder, String uid, MailMessage message) {
            finished = message;
            done.countDown();
        }

        @Override
        public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
            failure = t;
            done.countDown();
        }
    }
}
