/*
 * Holds the settings for one mail server connection: protocol, host, port, security mode,
 * authentication type, credentials and optional extra parameters. Every field except host is
 * final; withPassword returns a new object instead of changing this one. getStoreKey and the two
 * security checks only read the fields.
 */
package net.renrira.secmail.store;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *  账户信息
 */
public class AccountInfo {

    public final String protocol;
    public String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final String authenticationType;
    public final String username;
    public final String password;

    // 附加参数
    private final Map extras;

    /**
     * Builds a placeholder with only the protocol set: port -1, security NONE, and every string
     * and the extras left null.
     */
    private AccountInfo(String type) {
        protocol = type;
        host = null;
        port = -1;
        connectionSecurity = ConnectionSecurity.NONE;
        authenticationType = null;
        username = null;
        password = null;
        extras = null;
    }

    public AccountInfo(String protocol, String host, int port, ConnectionSecurity connectionSecurity,
                 String authenticationType, String username, String password) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        // Without an extras map, getExtras returns null rather than an empty map.
        this.extras = null;
    }

    public AccountInfo(String protocol, String host, int port, ConnectionSecurity connectionSecurity,
                 String authenticationType, String username, String password,
                 Map extras) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        // The map is copied before it is wrapped, so later changes to the caller's map do not show
        // here, and callers cannot modify the stored one.
        this.extras = (extras != null)
                ? Collections.unmodifiableMap(new HashMap(extras))
                : null;
    }

    private static void putIfNotNull(Map builder, String key, String value) {
        if (value != null) {
            builder.put(key, value);
        }
    }

    public Map getExtras() {
        return extras;
    }

    public AccountInfo withPassword(String password) {
        // Goes through the seven-argument constructor, so the copy has null extras even when this
        // object had some.
        return new AccountInfo(protocol, host, port, connectionSecurity,
                authenticationType, username, password);
    }

    public final String getStoreKey() {
        // For host "h", port 993 and username "u" this gives "h:993:u"; a null host or username
        // appears as the text "null".
        return host + ":" + port + ":" + username;
    }

    public final boolean isSslEnabled() {
        return connectionSecurity == ConnectionSecurity.SSL_TLS_OPTIONAL ||
                connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED;
    }

    public final boolean isTlsOptional() {
        return connectionSecurity == ConnectionSecurity.SSL_TLS_OPTIONAL;
    }
}
