/*
 * Callbacks from an input dialog: cancel, or confirm with the entered text.
 */
package net.renrira.secmail.fragment;

import android.app.DialogFragment;

public interface InputDialogListener {
    void onCancel();
    void onConfirm(DialogFragment dialog, String input);
}
