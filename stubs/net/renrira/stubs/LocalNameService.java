package net.renrira.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the name service (DNS) and for the public certificate authorities that the app's
 * servers would be known by. The tests and the start runner run every outside server on loopback
 * (GreenMail for the mail hosts, the stand-ins for the others); this class points the host names
 * the code keeps (imap./smtp./pop. of the test mail domain, certapi.example, update.example,
 * crash-report.example, ...)
 * at 127.0.0.1 through a hook on java.net.InetAddress's name service, and holds the one
 * self-signed certificate that the stand-in servers present (GreenMail reads it through its
 * greenmail.tls.keystore.file property). trust(true) makes the default SSLContext trust that
 * certificate; trust(false) puts the JDK's own trust back, so the certificate is refused.
 * The pointed names and the certificate live in system properties, so that every Robolectric
 * sandbox of one JVM sees the same ones.
 */
public final class LocalNameService {

    /** The mail domain of test accounts: every name under it reaches loopback. */
    public static final String MAIL_DOMAIN = "secmail.test";
    /** Password of the key store and of its key. */
    public static final String PASSWORD = "stand-in";

    private static final String NAMES = "net.renrira.stubs.names";
    private static final String KEY_STORE = "net.renrira.stubs.keystore";
    private static final String ALIAS = "stand-in";
    private static final String[] DEFAULT_NAMES = {"*." + MAIL_DOMAIN, MAIL_DOMAIN, "certapi.example",
            "update.example", "download.example", "passport.example", "crash-report.example", "localhost"};

    private LocalNameService() {
    }

    /**
     * Points each name at 127.0.0.1 (with no names: the default ones, see DEFAULT_NAMES);
     * "*.domain" stands for every name under domain. Names that are pointed before the
     * certificate is first made are also written into it.
     */
    public static synchronized void point(String... names) {
        install();
        List<String> all = pointed();
        for (String name : names) {
            if (!all.contains(name.toLowerCase())) {
                all.add(name.toLowerCase());
            }
        }
        System.setProperty(NAMES, String.join(" ", all));
    }

    private static List<String> pointed() {
        String names = System.getProperty(NAMES);
        return new ArrayList<String>(Arrays.asList(names == null ? DEFAULT_NAMES : names.split(" ")));
    }

    static boolean isPointed(String host) {
        String name = host.toLowerCase();
        for (String pointed : pointed()) {
            if (pointed.equals(name) || pointed.startsWith("*.") && name.endsWith(pointed.substring(1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the JDK's name service by one that answers the pointed names itself and hands the
     * others on. Done once per JVM.
     */
    private static void install() {
        try {
            Field field;
            try {
                field = InetAddress.class.getDeclaredField("nameService");
            } catch (NoSuchFieldException e) {
                field = InetAddress.class.getDeclaredField("resolver");
            }
            field.setAccessible(true);
            Object original = field.get(null);
            if (original == null) {
                InetAddress.getByName("localhost");
                original = field.get(null);
            }
            if (Proxy.isProxyClass(original.getClass())
                    && Proxy.getInvocationHandler(original).getClass().getName().equals(Resolver.class.getName())) {
                return;
            }
            field.set(null, Proxy.newProxyInstance(field.getType().getClassLoader(),
                    new Class<?>[] {field.getType()}, new Resolver(original)));
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Cannot hook the name service (needs --add-opens java.base/java.net)", e);
        }
    }

    private static final class Resolver implements InvocationHandler {
        private final Object original;

        Resolver(Object original) {
            this.original = original;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ((method.getName().equals("lookupAllHostAddr") || method.getName().equals("lookupByName"))
                    && isPointed((String) args[0])) {
                InetAddress address = InetAddress.getByAddress((String) args[0], new byte[] {127, 0, 0, 1});
                return method.getReturnType().isArray() ? new InetAddress[] {address} : Stream.of(address);
            }
            try {
                method.setAccessible(true);
                return method.invoke(original, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    /**
     * The stand-ins' key and certificate as a PKCS#12 file (store and key password PASSWORD),
     * made on first use for the pointed names.
     */
    public static synchronized File keyStoreFile() {
        String path = System.getProperty(KEY_STORE);
        if (path != null) {
            return new File(path);
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            KeyPair pair = generator.generateKeyPair();
            List<GeneralName> names = new ArrayList<GeneralName>();
            for (String name : pointed()) {
                names.add(new GeneralName(GeneralName.dNSName, name));
            }
            names.add(new GeneralName(GeneralName.iPAddress, "127.0.0.1"));
            X500Name subject = new X500Name("CN=Secmail stand-in servers");
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject,
                    BigInteger.valueOf(new SecureRandom().nextInt() & 0x7fffffff), new Date(now - 86400000L),
                    new Date(now + 3650L * 86400000L), subject, pair.getPublic());
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(names.toArray(new GeneralName[0])));
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry(ALIAS, pair.getPrivate(), PASSWORD.toCharArray(), new Certificate[] {certificate});
            File file = File.createTempFile("stand-in", ".p12");
            file.deleteOnExit();
            OutputStream out = new FileOutputStream(file);
            try {
                store.store(out, PASSWORD.toCharArray());
            } finally {
                out.close();
            }
            System.setProperty(KEY_STORE, file.getPath());
            System.setProperty("greenmail.tls.keystore.file", file.getPath());
            System.setProperty("greenmail.tls.keystore.password", PASSWORD);
            System.setProperty("greenmail.tls.key.password", PASSWORD);
            return file;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make the stand-in certificate", e);
        }
    }

    /** The key store of keyStoreFile(), loaded. */
    static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile());
        try {
            store.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        return store;
    }

    /** The TLS context of a stand-in server that shows the certificate of keyStoreFile(). */
    static SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public static X509Certificate certificate() {
        try {
            return (X509Certificate) keyStore().getCertificate(ALIAS);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the stand-in certificate", e);
        }
    }

    /**
     * trusted: the default SSLContext (and HttpsURLConnection's default factory) trust the
     * stand-ins' certificate only, and so does a context made with the default trust managers
     * (init(null, null, null), as httpclient's SSLSocketFactory.getSocketFactory() makes it) through
     * javax.net.ssl.trustStore; otherwise the JDK's CAs, which do not know it.
     */
    public static synchronized void trust(boolean trusted) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            if (trusted) {
                KeyStore anchors = KeyStore.getInstance(KeyStore.getDefaultType());
                anchors.load(null, null);
                anchors.setCertificateEntry(ALIAS, certificate());
                factory.init(anchors);
                File file = new File(keyStoreFile().getPath() + ".trust");
                if (!file.exists()) {
                    KeyStore store = KeyStore.getInstance("JKS", "SUN");
                    store.load(null, null);
                    store.setCertificateEntry(ALIAS, certificate());
                    OutputStream out = new FileOutputStream(file);
                    try {
                        store.store(out, PASSWORD.toCharArray());
                    } finally {
                        out.close();
                    }
                    file.deleteOnExit();
                }
                System.setProperty("javax.net.ssl.trustStore", file.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            } else {
                System.clearProperty("javax.net.ssl.trustStore");
                System.clearProperty("javax.net.ssl.trustStorePassword");
                // the JDK's own CAs, read by the JDK's provider (spongycastle, which the app puts
                // first, cannot read a trust store without password)
                KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType(), "SUN");
                InputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"));
                try {
                    cacerts.load(in, null);
                } finally {
                    in.close();
                }
                factory.init(cacerts);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, factory.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot set the default SSLContext", e);
        }
    }
}
