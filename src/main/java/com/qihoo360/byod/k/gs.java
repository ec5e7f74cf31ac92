/*
 * Wraps a native store of strings indexed by enum ordinal: server key 0, screen-lock key 1, net
 * key 2. Reordering the enum would change those indices. The screen-lock value is stored with the
 * prefix 2X, e.g. setting 1234 stores 2X1234.
 */
package com.qihoo360.byod.k;

public class gs {

    enum IconNo {
        serverKey,
        screenLockKey,
        netKey
    }

    private static native String getIcon(int no);

    private static native int setIcon(String password, int no);

    private static final String screen_prefix = "2X";

    public static native int crash();

    public static String getScreenLockPass() {
        String pass = getIcon(IconNo.screenLockKey.ordinal());
        String result = "";
        // A stored value without the prefix yields an empty string rather than the raw value.
        if (pass.startsWith(screen_prefix))
            result = pass.substring(screen_prefix.length());

        return result;
    }

    public static int setScreenLockPass(String pass) {
        return setIcon(screen_prefix + pass, IconNo.screenLockKey.ordinal());
    }

    public static String getNetKey() {
        return getIcon(IconNo.netKey.ordinal());
    }

    public static String getServerKey() {
        return getIcon(IconNo.serverKey.ordinal());
    }

    public static int setServerKey(String key) {
        return setIcon(key, IconNo.serverKey.ordinal());
    }

}
