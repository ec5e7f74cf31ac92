package com.qihoo360.accounts.util;

public final class PhoneNumberUtils {

    public static final int VALID = 0;
    public static final int EMPTY = 1;
    public static final int WRONG_FORMAT = 2;

    /**
     * VALID (0) for a mobile number of 11 digits starting with 1 (a leading +86 is allowed),
     * otherwise EMPTY or WRONG_FORMAT.
     */
    public static int checkMobile(String number) {
        if (StringUtils.isBlank(number)) {
            return EMPTY;
        }
        String n = number.trim();
        if (n.startsWith("+86")) {
            n = n.substring(3);
        }
        return n.matches("1\\d{10}") ? VALID : WRONG_FORMAT;
    }
}
