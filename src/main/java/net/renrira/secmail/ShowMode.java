/*
 * Enumerates three show modes: ALWAYS, FOR_SINGLE_MSG and NEVER, in order.
 */
package net.renrira.secmail;

public enum ShowMode {
    ALWAYS,

    FOR_SINGLE_MSG,

    NEVER;
}
