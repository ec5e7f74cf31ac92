/*
 * Enumerates three lock modes: ALWAYS, WHEN_LOCKED and NEVER, in that order.
 */
package net.renrira.secmail;

public enum LockMode {
    ALWAYS,
    WHEN_LOCKED,
    NEVER;
}
