/*
 * The action recorded to run later, such as SEND while pending loads finish: none, send or save.
 */
package net.renrira.secmail.activity;

enum PendingAction {
    NONE,
    SEND,
    SAVE;
}
