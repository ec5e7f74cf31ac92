package net.renrira.secmail.helper;

/**
 * Flushes what is still buffered for the console before the process goes down.
 */
public final class FlushHelper {
    private FlushHelper() {
    }

    public static void flush() {
        System.out.flush();
        System.err.flush();
    }
}
