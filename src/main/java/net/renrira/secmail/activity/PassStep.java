/*
 * Stages of a password entry sequence, declared in order: OldPass, NewPass, then TwicePass.
 */
package net.renrira.secmail.activity;

enum PassStep {
    OldPass, NewPass, TwicePass
}
