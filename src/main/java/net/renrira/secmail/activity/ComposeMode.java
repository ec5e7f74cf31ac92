/*
 * Modes a compose screen can open in: a new message, a reply, a reply to all, a forward, or
 * editing a draft.
 */
package net.renrira.secmail.activity;

enum ComposeMode {
    COMPOSE, REPLY, REPLY_ALL, FORWARD, EDIT_DRAFT
}
