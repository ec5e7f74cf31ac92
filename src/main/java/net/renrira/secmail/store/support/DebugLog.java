package net.renrira.secmail.store.support;

import net.renrira.secmail.helper.Logger;

/**
 * Writes messages to the log under the "secmail" tag.
 */
public final class DebugLog {

    public static boolean enabled = false;

    public static void log(String msg) {
        // Logs through Logger.e whether or not enabled is set.
        Logger.e("secmail", msg);
    }
}
