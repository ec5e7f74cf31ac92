package net.renrira.secmail.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import android.util.Base64;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.Header;
import jakarta.mail.Service;
import jakarta.mail.Session;

import net.renrira.secmail.Secmail;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.mail.FetchItem;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.store.mime.MimeMessage;

/**
 * 邮件服务器(IMAP/POP3/SMTP)的连接设置: 由 AccountInfo 建 Jakarta Mail 会话, 解析与生成
 * store/transport URI, 把 Jakarta Mail 的异常换成 store 的异常(AuthenticationException,
 * 带证书链的 CertVerifyException, NetworkException), 并记住用户接受过的服务器证书.
 */
public final class MailSession {

    /** 用户接受过的证书, 每行 "host:port base64(DER)" */
    private static final String ACCEPTED_FILE = "accepted_certificates";
    private static final Properties accepted = new Properties();
    private static boolean acceptedLoaded;

    private MailSession() {
    }

    /**
     * 解析 "scheme[+ssl[+]|+tls[+]]://user:password@host[:port]"; 用户名和密码先经 URL 编码, 再由
     * URI 的构造方法引用 (AccountSetupLogin 与 Provider 都这样建 URI).
     * 没有端口时按连接方式用 plainPort, sslPort 或 tlsPort (STARTTLS).
     */
    public static AccountInfo decodeUri(String uri, String protocol, String scheme, int plainPort, int sslPort,
            int tlsPort) {
        URI u;
        try {
            u = new URI(uri);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid " + protocol + " URI", e);
        }
        ConnectionSecurity security;
        int port;
        String type = u.getScheme();
        if (type == null || !type.startsWith(scheme)) {
            throw new IllegalArgumentException("Not a " + protocol + " URI: " + type);
        }
        String suffix = type.substring(scheme.length());
        if (suffix.length() == 0) {
            security = ConnectionSecurity.NONE;
            port = plainPort;
        } else if (suffix.equals("+ssl+")) {
            security = ConnectionSecurity.SSL_TLS_REQUIRED;
            port = sslPort;
        } else if (suffix.equals("+ssl")) {
            security = ConnectionSecurity.SSL_TLS_OPTIONAL;
            port = sslPort;
        } else if (suffix.equals("+tls+") || suffix.equals("+tls")) {
            security = ConnectionSecurity.STARTTLS_REQUIRED;
            port = tlsPort;
        } else {
            throw new IllegalArgumentException("Unsupported " + protocol + " URI scheme: " + type);
        }
        if (u.getPort() != -1) {
            port = u.getPort();
        }
        String username = null;
        String password = null;
        if (u.getUserInfo() != null) {
            String[] parts = u.getUserInfo().split(":", 2);
            username = decode(parts[0]);
            password = parts.length > 1 ? decode(parts[1]) : null;
        }
        return new AccountInfo(protocol, u.getHost(), port, security, "PLAIN", username, password);
    }

    public static String createUri(AccountInfo info, String scheme) {
        String suffix;
        switch (info.connectionSecurity) {
            case SSL_TLS_REQUIRED:
                suffix = "+ssl+";
                break;
            case SSL_TLS_OPTIONAL:
                suffix = "+ssl";
                break;
            case STARTTLS_REQUIRED:
                suffix = "+tls+";
                break;
            default:
                suffix = "";
        }
        String userInfo = null;
        if (info.username != null) {
            userInfo = encode(info.username) + (info.password != null ? ":" + encode(info.password) : "");
        }
        try {
            return new URI(scheme + suffix, userInfo, info.host, info.port, null, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid server " + info.host, e);
        }
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Jakarta Mail 的协议名: imap/imaps, pop3/pop3s, smtp/smtps.
     */
    public static String protocol(String base, AccountInfo info) {
        return info.isSslEnabled() ? base + "s" : base;
    }

    /**
     * 连接 info 所指服务器的会话. TLS 信任默认 SSLContext, 或用户为该服务器接受过的证书.
     */
    public static Session getSession(String base, AccountInfo info) throws MessagingException {
        X509Certificate pinned = getAcceptedCertificate(info.host, info.port);
        try {
            SSLSocketFactory factory = pinned == null
                    ? SSLContext.getDefault().getSocketFactory()
                    : socketFactory(new PinningTrustManager(pinned));
            return getSession(base, info, factory, pinned == null);
        } catch (GeneralSecurityException e) {
            throw new MessagingException("Unable to set up TLS", e);
        }
    }

    private static Session getSession(String base, AccountInfo info, SSLSocketFactory factory,
            boolean checkServerIdentity) {
        String prefix = "mail." + protocol(base, info) + ".";
        Properties props = new Properties();
        props.put(prefix + "connectiontimeout", String.valueOf(AccountInfoLoader.CONNECT_TIMEOUT));
        props.put(prefix + "timeout", String.valueOf(AccountInfoLoader.SOCKET_TIMEOUT));
        props.put(prefix + "ssl.socketFactory", factory);
        props.put(prefix + "ssl.checkserveridentity", String.valueOf(checkServerIdentity));
        if (info.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            props.put(prefix + "starttls.enable", "true");
            props.put(prefix + "starttls.required", "true");
        }
        // 读取邮件不改变服务器上的 \Seen 标记
        props.put(prefix + "peek", "true");
        if (base.equals("smtp")) {
            props.put(prefix + "auth", String.valueOf(info.username != null));
        }
        return Session.getInstance(props);
    }

    /**
     * Jakarta Mail 之外 (EasStore 的 HTTPS) 连接 info 所指服务器的 TLS: 信任同 getSession; 连接方式为
     * SSL_TLS_OPTIONAL ("接受所有SSL证书") 时接受任何证书.
     */
    public static SSLSocketFactory getSocketFactory(AccountInfo info) throws GeneralSecurityException {
        if (info.isTlsOptional()) {
            return socketFactory(new PinningTrustManager(null) {
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }
            });
        }
        X509Certificate pinned = getAcceptedCertificate(info.host, info.port);
        return pinned == null ? SSLContext.getDefault().getSocketFactory() : socketFactory(new PinningTrustManager(pinned));
    }

    private static SSLSocketFactory socketFactory(TrustManager trustManager) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {trustManager}, null);
        return context.getSocketFactory();
    }

    /**
     * 把连接服务器时的异常换成 store 的异常. 证书未通过校验时, 另连一次服务器取回它的证书链
     * (握手在校验证书时中止, 不会发送密码).
     */
    public static MessagingException translate(Exception e, String base, AccountInfo info) {
        if (e instanceof AuthenticationFailedException) {
            return new AuthenticationException(e.getMessage(), e);
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof CertificateException) {
                return new CertVerifyException(t.getMessage(), getCertChain(base, info), e);
            }
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof ConnectException
                    || t instanceof NoRouteToHostException || t instanceof SocketTimeoutException) {
                return new NetworkException(t.toString());
            }
        }
        return new MessagingException(e.getMessage(), e);
    }

    /**
     * 检查收信服务器的设置: 在新连接上登录并查看收件箱, 然后关闭该连接.
     */
    public static void checkStore(String base, AccountInfo info) throws MessagingException {
        jakarta.mail.Store probe = null;
        try {
            probe = getSession(base, info).getStore(protocol(base, info));
            probe.connect(info.host, info.port, info.username, info.password);
            probe.getFolder("INBOX").exists();
        } catch (jakarta.mail.MessagingException e) {
            throw translate(e, base, info);
        } finally {
            if (probe != null) {
                try {
                    probe.close();
                } catch (jakarta.mail.MessagingException ignored) {
                    // checked already
                }
            }
        }
    }

    private static X509Certificate[] getCertChain(String base, AccountInfo info) {
        final X509Certificate[][] chain = new X509Certificate[1][];
        TrustManager recorder = new PinningTrustManager(null) {
            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                chain[0] = certs;
                throw new CertificateException("Certificate chain recorded");
            }
        };
        try {
            if (base.equals("eas")) {
                // HTTPS 连上就握手
                try (SSLSocket socket = (SSLSocket) socketFactory(recorder).createSocket(info.host, info.port)) {
                    socket.startHandshake();
                }
                return chain[0];
            }
            Session session = getSession(base, info, socketFactory(recorder), false);
            String protocol = protocol(base, info);
            Service service = base.equals("smtp") ? session.getTransport(protocol) : session.getStore(protocol);
            service.connect(info.host, info.port, "probe", "probe");
            service.close();
        } catch (Exception ignored) {
            // 握手照例失败; 证书链已记下
        }
        return chain[0];
    }

    /**
     * 把服务器上的邮件 server 读入 message (一个 MimeMessage): BODY 为整封邮件; 只有 ENVELOPE 时
     * 只取邮件头, 邮件体不变.
     */
    public static void fetch(jakarta.mail.Message server, MailMessage message, FetchProfile profile)
            throws MessagingException, jakarta.mail.MessagingException {
        if (profile.contains(FetchItem.BODY)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                server.writeTo(out);
            } catch (IOException e) {
                throw new MessagingException("Unable to read the message", e);
            }
            ((MimeMessage) message).parse(new ByteArrayInputStream(out.toByteArray()));
        } else if (profile.contains(FetchItem.ENVELOPE)) {
            Set<String> names = new HashSet<String>();
            Enumeration<Header> headers = server.getAllHeaders();
            while (headers.hasMoreElements()) {
                Header header = headers.nextElement();
                if (names.add(header.getName().toLowerCase(Locale.US))) {
                    message.removeHeader(header.getName());
                }
                message.addHeader(header.getName(), header.getValue());
            }
        }
    }

    /**
     * 把邮件写成字节 (RFC 822).
     */
    public static byte[] toBytes(MailMessage message) throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            message.writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write the message", e);
        }
        return out.toByteArray();
    }

    /**
     * 用户在证书提示中接受了该服务器的证书: 以后连接 host:port 时只认这张证书.
     */
    public static synchronized void acceptCertificate(String host, int port, X509Certificate certificate) {
        loadAccepted();
        try {
            accepted.setProperty(host + ":" + port,
                    Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
        File file = acceptedFile();
        if (file != null) {
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    accepted.store(out, null);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Logger.e("secmail", "Unable to save accepted certificates", e);
            }
        }
    }

    public static synchronized X509Certificate getAcceptedCertificate(String host, int port) {
        loadAccepted();
        String encoded = accepted.getProperty(host + ":" + port);
        if (encoded == null) {
            return null;
        }
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
        } catch (CertificateException e) {
            return null;
        }
    }

    private static File acceptedFile() {
        return Secmail.appContext == null ? null : new File(Secmail.appContext.getFilesDir(), ACCEPTED_FILE);
    }

    private static void loadAccepted() {
        File file = acceptedFile();
        if (acceptedLoaded || file == null || !file.exists()) {
            return;
        }
        acceptedLoaded = true;
        try {
            InputStream in = new FileInputStream(file);
            try {
                accepted.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.e("secmail", "Unable to read accepted certificates", e);
        }
    }

    /**
     * 只信任用户接受过的那张证书.
     */
    private static class PinningTrustManager implements X509TrustManager {
        private final X509Certificate certificate;

        PinningTrustManager(X509Certificate certificate) {
            this.certificate = certificate;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Not a server");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null || chain.length == 0 || !chain[0].equals(certificate)) {
                throw new CertificateException("Not the certificate accepted for this server");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
