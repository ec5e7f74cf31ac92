package net.renrira.secmail.helper;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public final class Logger {
    private Logger() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * Logs msg as a format with args, e.g. ("tag: %d", 3).
     */
    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, String.format(msg, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
