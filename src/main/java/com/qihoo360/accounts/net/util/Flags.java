/*
 * Declares one private static check that returns true unconditionally.
 */
package com.qihoo360.accounts.net.util;

public final class Flags {

    private static boolean isEnabled() {
        return true;
    }
}
