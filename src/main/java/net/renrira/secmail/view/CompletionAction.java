/*
 * Four named completion choices; this enum carries no behavior of its own.
 */
package net.renrira.secmail.view;

public enum CompletionAction {

    _Parent,  Clear,  PartialCompletion,  ToString;
}
