/*
 * Holds three public string constants that other code can reference by name.
 */
package net.renrira.secmail;

public final class ServiceKeys {
    public static final String KEY_ONE = "YOUR_APP_ID";

    public static final String KEY_TWO = "YOUR_APP_KEY";

    public static final String KEY_THREE = "YOUR_APP_SECRET";
}
