package com.qihoo360.accounts.util.log;

/**
 * Switches of the SDK: its debug and error logging, and testMode, which points every request at
 * TestServer instead of the account server.
 */
public final class LogConfig {

    public static boolean ENABLED = false;
    public static boolean D = false;
    public static boolean V = false;
    public static boolean DEBUG = false;
    public static boolean DEBUG_ENABLED = false;
    public static boolean debugEnabled = false;
    public static boolean debugLog = false;
    public static boolean logDebug = false;

    public static boolean ERROR_ENABLED = true;
    public static boolean errorEnabled = true;
    public static boolean errorLog = true;
    public static boolean logError = true;

    public static boolean testMode = false;
}
