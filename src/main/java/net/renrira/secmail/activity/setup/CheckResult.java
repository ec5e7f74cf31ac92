/*
 * Pairs a success flag with a message, and its constructor and both getters are private.
 */
package net.renrira.secmail.activity.setup;

public final class CheckResult {
    private boolean success;
    private String message;

    private CheckResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    private boolean getSuccess() {
        return this.success;
    }

    private String getMessage() {
        return this.message;
    }
}
