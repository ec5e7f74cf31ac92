package com.qihoo360.accounts.util;

import android.content.Context;

/**
 * Stand-in for the multi-SIM support jar's MultiSimUtils (the jar is not served by any registry):
 * it answers for a device with one SIM, so there is no multi-SIM card and no SIM-level security.
 */
public final class MultiSimUtils {

    public static void init(Context context) {
    }

    public static boolean isMultiSimCard(Context context) {
        return false;
    }

    public static boolean isSecure(Context context, SecurityOption option) {
        return false;
    }
}
