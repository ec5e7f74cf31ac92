/*
 * Confirm button of the note dialog: if the hosting activity is the login screen, it starts
 * provider-based account setup. The dialog is dismissed in every case.
 */
package net.renrira.secmail.activity.setup;

import android.app.Activity;
import android.content.DialogInterface;

final class NoteConfirmClickListener implements DialogInterface.OnClickListener {
    final AccountSetupLogin.NoteDialogFragment fragment;

    NoteConfirmClickListener(AccountSetupLogin.NoteDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.fragment.getActivity();
        // The instanceof test is also false for a null activity, so a detached fragment skips
        // setup and only dismisses.
        if (activity instanceof AccountSetupLogin) {
            ((AccountSetupLogin) activity).setupAccountWithProvider();
        }

        this.fragment.dismiss();
    }
}
