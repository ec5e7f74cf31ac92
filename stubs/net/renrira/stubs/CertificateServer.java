package net.renrira.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the S/MIME certificate service (https://certapi.example/default.aspx, the CA that
 * crypto.CertStore applies to), which cannot be had: a small CA on loopback port 443 (the URL
 * CertStore keeps; LocalNameService points the name here and its certificate is presented, so
 * binding needs root or CAP_NET_BIND_SERVICE). It answers the form POSTs CertStore sends, each
 * signed with flag = MD5 hex of the addresses and the client's salt (-100 when it differs):
 * RequestEmailInGetPKCS12 (a validation code, mailed through SMTP to the mailbox in the header
 * X-WoSign-validateEmailCode), ValidateEmail (with the latest code: a key pair and a certificate
 * issued by the CA, returned as base64 PKCS#12 under the user's password, with the CA's certificate
 * as an entry of its own, "ca"; 205 no code, 210 wrong code) and GetCrt (the issued certificates of
 * the addresses it knows, "addr:b64|addr:b64").
 * Success is {"action","status":100,"msg","data"}, a refusal the bare status. The CA's key and
 * certificate are given by the caller (the tests' src/test/resources/smime/ca.p12).
 */
public final class CertificateServer {
    public static final String VALIDATE_HEADER = "X-WoSign-validateEmailCode";

    private final PrivateKey caKey;
    private final X509Certificate caCert;
    private final String salt;
    private final String smtpHost;
    private final int smtpsPort;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, X509Certificate> issued = new HashMap<String, X509Certificate>();
    private ServerSocket socket;

    /**
     * ca: a PKCS#12 key store holding the CA's key and certificate under alias "ca". Validation mails
     * go to the SMTPS server at smtpHost:smtpsPort.
     */
    public CertificateServer(KeyStore ca, char[] caPassword, String salt, String smtpHost, int smtpsPort)
            throws Exception {
        this.caKey = (PrivateKey) ca.getKey("ca", caPassword);
        this.caCert = (X509Certificate) ca.getCertificate("ca");
        this.salt = salt;
        this.smtpHost = smtpHost;
        this.smtpsPort = smtpsPort;
    }

    /** Issues a certificate for a correspondent (its key stays with the CA), as GetCrt finds them. */
    public synchronized X509Certificate publish(String email) throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        issued.put(email.toLowerCase(Locale.ROOT), issue(email, pair));
        return issued.get(email.toLowerCase(Locale.ROOT));
    }

    /** Listens on 127.0.0.1:443, waiting up to 30 s for another run to free the port. */
    public CertificateServer start() throws Exception {
        SSLContext context = LocalNameService.serverContext();
        for (int tries = 0; socket == null; tries++) {
            ServerSocket s = context.getServerSocketFactory().createServerSocket();
            try {
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
                socket = s;
            } catch (BindException e) {
                s.close();
                if (tries == 60) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        LoopbackHttp.accept(socket, "CertificateServer", this::serve);
        return this;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket s) throws IOException {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = LoopbackHttp.readLine(in);
            byte[] body = LoopbackHttp.readBody(in, LoopbackHttp.readHeaders(in));
            int status = 200;
            byte[] reply;
            if (!requestLine.startsWith("POST /default.aspx ")) {
                status = 404;
                reply = new byte[0];
            } else {
                reply = handle(LoopbackHttp.formValues(new String(body, StandardCharsets.US_ASCII)))
                        .getBytes(StandardCharsets.UTF_8);
            }
            LoopbackHttp.reply(s.getOutputStream(), status, status == 200 ? "OK" : "Not Found",
                    "Content-Type: text/plain; charset=utf-8\r\n", reply);
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            s.close();
        }
    }

    private String handle(Map<String, String> form) throws Exception {
        String action = form.get("action");
        String emails = form.get("email");
        if (emails == null
                || !LoopbackHttp.md5Hex((emails + salt).getBytes(StandardCharsets.UTF_8)).equals(form.get("flag"))) {
            return "-100";
        }
        String email = emails.toLowerCase(Locale.ROOT);
        if ("RequestEmailInGetPKCS12".equals(action)) {
            String code;
            synchronized (this) {
                code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                codes.put(email, code);
            }
            mail(emails, code);
            return ok(action, "");
        } else if ("ValidateEmail".equals(action)) {
            synchronized (this) {
                String code = codes.get(email);
                if (code == null) {
                    return "205";
                }
                if (!code.equals(form.get("vCode"))) {
                    return "210";
                }
                codes.remove(email);
            }
            KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            X509Certificate cert = issue(emails, pair);
            synchronized (this) {
                issued.put(email, cert);
            }
            char[] password = form.get("password").toCharArray();
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            p12.load(null, null);
            p12.setKeyEntry(email, pair.getPrivate(), password, new Certificate[] {cert, caCert});
            p12.setCertificateEntry("ca", caCert);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            p12.store(out, password);
            return ok(action, Base64.getEncoder().encodeToString(out.toByteArray()));
        } else if ("GetCrt".equals(action)) {
            StringBuilder data = new StringBuilder();
            synchronized (this) {
                for (String address : emails.split(",")) {
                    X509Certificate cert = issued.get(address.toLowerCase(Locale.ROOT));
                    if (cert != null) {
                        data.append(data.length() > 0 ? "|" : "").append(address).append(':')
                                .append(Base64.getEncoder().encodeToString(cert.getEncoded()));
                    }
                }
            }
            return ok(action, data.toString());
        }
        return "202";
    }

    private static String ok(String action, String data) throws JSONException {
        return new JSONObject().put("action", action).put("status", 100).put("msg", "").put("data", data).toString();
    }

    private X509Certificate issue(String email, KeyPair pair) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                new JcaX509CertificateHolder(caCert).getSubject(), new BigInteger(63, random),
                new Date(now - 3600000L), new Date(now + 365L * 86400000L), new X500Name("CN=" + email),
                pair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.rfc822Name, email)));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
    }

    /** The validation mail, through SMTPS to the mailbox's server. */
    private void mail(String email, String code) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtps.host", smtpHost);
        props.put("mail.smtps.port", String.valueOf(smtpsPort));
        Session session = Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress("service@certapi.example"));
        message.setRecipients(Message.RecipientType.TO, email);
        message.setSubject("邮件证书验证", "UTF-8");
        message.setText("您的邮件证书验证码：" + code, "UTF-8");
        message.setHeader(VALIDATE_HEADER, code);
        message.setSentDate(new Date());
        Transport transport = session.getTransport("smtps");
        try {
            transport.connect();
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            transport.close();
        }
    }
}
