/*
 * RegisterIbcPositiveListener casts the activity to this and calls onCancelled after dismissing.
 */
package net.renrira.secmail.fragment;

public interface RegisterIbcConfirmListener {
    void onCancelled();
}
