package net.renrira.secmail;

/**
 * Flags that last while the application runs.
 */
public final class AppSettings {
    private static volatile boolean accountResetNeeded;

    private AppSettings() {
    }

    /**
     * Whether the loaded accounts must be read again from the preferences.
     */
    public static boolean isAccountResetNeeded() {
        return accountResetNeeded;
    }

    public static void setAccountResetNeeded(boolean needed) {
        accountResetNeeded = needed;
    }
}
