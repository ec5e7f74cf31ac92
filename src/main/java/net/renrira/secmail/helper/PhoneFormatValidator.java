package net.renrira.secmail.helper;

import java.util.regex.Pattern;

/**
 * Checks a mainland mobile number: 11 digits starting with 1.
 */
public final class PhoneFormatValidator {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private PhoneFormatValidator() {
    }

    public static boolean isValid(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
