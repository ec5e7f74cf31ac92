package net.renrira.secmail.helper;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns for addresses, IBC passwords and store URIs.
 */
public final class EmailPatterns {
    public static final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

    /**
     * IBC password: 6 to 16 visible ASCII characters.
     */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^[\\x21-\\x7e]{6,16}$");

    /**
     * Exchange ActiveSync store URI (lower case), e.g. "eas+ssl+://...".
     */
    public static final Pattern STORE_URI_PATTERN = Pattern.compile("^eas[^:]*://.*");

    private EmailPatterns() {
    }
}
