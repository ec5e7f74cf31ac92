package net.renrira.secmail.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.preferences.AppPreferences;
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
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Sign then verify, and encrypt then decrypt, as a sender and a receiver whose keys come from the
 * certificate service's CA (the root that assets/360mail.bks trusts; its key is test data).
 */
@RunWith(RobolectricTestRunner.class)
public class SmimeTest {
    private static final String ALICE = "alice@mail.example";
    private static final String BOB = "bob@mail.example";

    private Application app;
    private KeyStore keyStore;
    private char[] storePassword;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        keyStore = CertStore.getKeyStore();
        storePassword = LocalSecurity.decryptString(AppPreferences.getInstance(app).getString("l_k_s_p", "0"), null)
                .toCharArray();
        KeyStore ca = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/smime/ca.p12")) {
            ca.load(in, "secmail".toCharArray());
        }
        X509Certificate caCert = (X509Certificate) ca.getCertificate("ca");
        PrivateKey caKey = (PrivateKey) ca.getKey("ca", "secmail".toCharArray());
        X500Name issuer = new JcaX509CertificateHolder(caCert).getSubject();
        issue(ALICE, issuer, caKey, caCert);
        issue(BOB, issuer, caKey, caCert);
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
        KeyPair self = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        issue(ALICE, new X500Name("CN=" + ALICE), self.getPrivate(), null, self);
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

    private void issue(String email, X500Name issuer, PrivateKey issuerKey, X509Certificate caCert) throws Exception {
        issue(email, issuer, issuerKey, caCert, KeyPairGenerator.getInstance("RSA").generateKeyPair());
    }

    private void issue(String email, X500Name issuer, PrivateKey issuerKey, X509Certificate caCert, KeyPair pair)
            throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L), new X500Name("CN=" + email),
                pair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.rfc822Name, email)));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
        Certificate[] chain = caCert == null ? new Certificate[] {cert} : new Certificate[] {cert, caCert};
        keyStore.setKeyEntry(email, pair.getPrivate(), storePassword, chain);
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
