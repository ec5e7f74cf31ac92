/*
 * Notified with the dialog when ProgressDialogClickListener dismisses it on a button click.
 */
package net.renrira.secmail.fragment;

public interface ProgressDialogCallback {
    void onProgressDialogDismissed(ProgressDialogFragment dialog);
}
