/*
 * Tells whether server settings refer to the incoming or the outgoing server.
 */
package net.renrira.secmail.activity.setup;

public enum ServerType {
    INCOMING,
    OUTGOING
}
