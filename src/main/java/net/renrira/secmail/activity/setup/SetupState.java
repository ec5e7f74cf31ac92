package net.renrira.secmail.activity.setup;

/**
 * Whether an account is being set up right now: the conversation list then leaves the unsaved
 * account alone.
 */
public final class SetupState {
    private static boolean setupInProgress;

    private SetupState() {
    }

    public static void setSetupInProgress(boolean inProgress) {
        setupInProgress = inProgress;
    }
}
