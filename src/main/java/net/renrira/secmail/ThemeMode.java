/*
 * Enumerates three theme choices: LIGHT, DARK and USE_GLOBAL, in order.
 */
package net.renrira.secmail;

public enum ThemeMode {
    LIGHT, DARK, USE_GLOBAL;
}
