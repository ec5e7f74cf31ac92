package com.qihoo360.accounts.util;

public final class StringUtils {

    /**
     * True for null, "" and text of only whitespace.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
