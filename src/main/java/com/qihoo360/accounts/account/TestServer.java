package com.qihoo360.accounts.account;

/**
 * The account server used instead of the real one while LogConfig.testMode is on; host may carry
 * a port ("127.0.0.1:8080").
 */
public final class TestServer {

    public static String scheme;
    public static String host;
}
