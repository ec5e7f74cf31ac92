package net.renrira.secmail.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.TextBody;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign then verify, and encrypt then decrypt, as a sender and a receiver whose keys come from the
 * certificate service's CA (the root that assets/360mail.bks trusts; its key is test data).
 */
@RunWith(RobolectricTestRunner.class)
public class SmimeTest {
    private static final String ALICE = "alice@mail.example";
    private static final String BOB = "bob@mail.example";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestCa.issue(ALICE, BOB);
    }

    @Test
    public void signedMailVerifiesOnlyUnchangedFromATrustedSender() throws Exception {
        MimeMessage signed = message("Signed", "hello signed world");
        SmimeSigner.signMessage(signed, app.getCacheDir());
        byte[] sent = bytes(signed);
        // the receiver holds only its own key; the signer's certificate is learnt from the mail
        CertStore.removeCertificate(ALICE);

        LocalMessage received = receive(sent);
        SmimeSigner.verifyMessage(app, received, app.getCacheDir());
        assertTrue(received.isMimeType("text/plain"));
        assertEquals("hello signed world", IOUtils.toString(received.getBody().getInputStream(), StandardCharsets.UTF_8).trim());
        assertTrue(CertStore.hasCertificate(ALICE));
        assertFalse(CertStore.hasPrivateKey(ALICE));

        String changed = new String(sent, StandardCharsets.ISO_8859_1).replace("hello signed world", "hello signed w0rld");
        assertVerifyFails(receive(changed.getBytes(StandardCharsets.ISO_8859_1)), "签名与邮件内容不符");
        String forged = new String(sent, StandardCharsets.ISO_8859_1).replace(ALICE, "mallory@mail.example");
        assertVerifyFails(receive(forged.getBytes(StandardCharsets.ISO_8859_1)), "签名证书与发件人不符");

        // a certificate that no trusted root issued
        TestCa.issueSelfSigned(ALICE);
        MimeMessage selfSigned = message("Self", "trust me");
        SmimeSigner.signMessage(selfSigned, app.getCacheDir());
        assertVerifyFails(receive(bytes(selfSigned)), "签名证书不可信");
    }

    @Test
    public void encryptedMailOpensOnlyWithARecipientKey() throws Exception {
        MimeMessage message = message("Secret", "the secret text");
        SmimeEncrypter.encrypt(message, app.getCacheDir());
        byte[] sent = bytes(message);
        assertFalse(new String(sent, StandardCharsets.ISO_8859_1).contains("the secret text"));

        MimeMessage received = new MimeMessage(new ByteArrayInputStream(sent));
        assertTrue(received.isMimeType("application/pkcs7-mime"));
        for (String reader : new String[] {BOB, ALICE}) {
            MimeMessage decrypted = CmsDecryptor.decryptStream(received.getBody().getInputStream(), reader);
            assertEquals("the secret text", IOUtils.toString(decrypted.getBody().getInputStream(), StandardCharsets.UTF_8).trim());
        }
        try {
            CmsDecryptor.decryptStream(received.getBody().getInputStream(), "carol@mail.example");
            fail("decrypted without a key");
        } catch (Exception expected) {
        }
    }

    private static MimeMessage message(String subject, String text) throws Exception {
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address(ALICE, "Alice"));
        message.setRecipients(RecipientType.TO, new Address[] {new Address(BOB, "Bob")});
        message.setSubject(subject);
        message.setBody(new TextBody(text));
        return message;
    }

    private static byte[] bytes(MimeMessage message) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    /** Stores the mail in the receiver's inbox, as the mail loader keeps it. */
    private LocalMessage receive(byte[] raw) throws Exception {
        AccountManager manager = AccountManager.getInstance(app);
        Account account = manager.newAccount();
        account.setEmail(BOB);
        account.save(manager);
        MimeMessage mail = new MimeMessage(new ByteArrayInputStream(raw));
        return account.getLocalStore().getFolder("INBOX").appendMessages(new MailMessage[] {mail})[0];
    }

    private void assertVerifyFails(LocalMessage message, String reason) throws Exception {
        try {
            SmimeSigner.verifyMessage(app, message, app.getCacheDir());
            fail("verified: " + reason);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }
}
