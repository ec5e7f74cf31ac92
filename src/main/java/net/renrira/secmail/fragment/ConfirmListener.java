/*
 * Callback with no arguments, used to signal that something was confirmed.
 */
package net.renrira.secmail.fragment;

public interface ConfirmListener {
    void onConfirmed();
}
