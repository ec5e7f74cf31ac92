package net.renrira.secmail.store;

/**
 * 服务器连接的加密方式.
 */
public enum ConnectionSecurity {
    NONE,
    SSL_TLS_OPTIONAL,
    SSL_TLS_REQUIRED
}
