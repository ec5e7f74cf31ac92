package net.renrira.secmail.store;

import java.security.cert.X509Certificate;

/**
 * 服务器证书未通过校验; 证书链(可能为null)交给界面询问用户是否信任.
 */
public class CertVerifyException extends MessagingException {

    private final X509Certificate[] certChain;

    public CertVerifyException(String message, X509Certificate[] certChain, Throwable throwable) {
        super(message, throwable);
        this.certChain = certChain;
    }

    public X509Certificate[] getCertChain() {
        return certChain;
    }
}
