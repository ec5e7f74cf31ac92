package net.renrira.secmail.crypto;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.renrira.secmail.preferences.AppPreferences;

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
 * The certificate service's CA for the tests (/smime/ca.p12: the root that assets/360mail.bks
 * trusts; its key is test data), and the mail certificates it issues into the app's key store
 * (CertStore), each with a new key.
 */
public final class TestCa {
    /** The password of ca.p12 and of the CA's key in it (alias "ca"). */
    public static final String PASSWORD = "secmail";

    private TestCa() {
    }

    /** ca.p12, loaded. */
    public static KeyStore store() throws Exception {
        KeyStore ca = KeyStore.getInstance("PKCS12");
        try (InputStream in = TestCa.class.getResourceAsStream("/smime/ca.p12")) {
            ca.load(in, PASSWORD.toCharArray());
        }
        return ca;
    }

    /** A certificate the CA issues to each mail address, in CertStore's key store with its key and the CA's. */
    public static void issue(String... emails) throws Exception {
        KeyStore ca = store();
        X509Certificate caCert = (X509Certificate) ca.getCertificate("ca");
        PrivateKey caKey = (PrivateKey) ca.getKey("ca", PASSWORD.toCharArray());
        for (String email : emails) {
            issue(email, new JcaX509CertificateHolder(caCert).getSubject(), caKey, caCert,
                    KeyPairGenerator.getInstance("RSA").generateKeyPair());
        }
    }

    /** A certificate that no trusted root issued: signed by its own key, in CertStore's key store with it. */
    public static void issueSelfSigned(String email) throws Exception {
        KeyPair self = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        issue(email, new X500Name("CN=" + email), self.getPrivate(), null, self);
    }

    /** caCert: the issuer's certificate, which follows the new one in its chain; null for none. */
    private static void issue(String email, X500Name issuer, PrivateKey issuerKey, X509Certificate caCert, KeyPair pair)
            throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(now + email.hashCode()), new Date(now - 60000), new Date(now + 86400000L),
                new X500Name("CN=" + email), pair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.rfc822Name, email)));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
        Certificate[] chain = caCert == null ? new Certificate[] {cert} : new Certificate[] {cert, caCert};
        // the key store first: it makes its password when it has none yet
        KeyStore keyStore = CertStore.getKeyStore();
        char[] storePassword = LocalSecurity.decryptString(AppPreferences.getInstance(
                RuntimeEnvironment.getApplication()).getString("l_k_s_p", "0"), null).toCharArray();
        keyStore.setKeyEntry(email, pair.getPrivate(), storePassword, chain);
    }
}
