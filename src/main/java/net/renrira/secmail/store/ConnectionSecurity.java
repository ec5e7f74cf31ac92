package net.renrira.secmail.store;

/**
 * 服务器连接的加密方式.
 */
public enum ConnectionSecurity {
    NONE,
    SSL_TLS_OPTIONAL,
    SSL_TLS_REQUIRED,
    /** 明文连接后以 STARTTLS 升级 (URI 形式 imap+tls+ / pop3+tls+ / smtp+tls+) */
    STARTTLS_REQUIRED
}
