/*
 * One private switch, isEnabled, which always returns true.
 */
package com.qihoo360.accounts.util;

public final class FeatureSwitch {
    private static boolean isEnabled() {
        return true;
    }
}
