package net.renrira.secmail.helper.model;

/**
 * Names what changed on the server in a StoreListener flag-change report; it carries no data of its own.
 */
public final class ChangeKey {
}
