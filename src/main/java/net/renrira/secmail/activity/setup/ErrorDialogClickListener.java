/*
 * Closes the settings-check error dialog. Before that, it tells the fragment whether the user
 * should go back and edit settings. That choice depends only on the error type stored at
 * construction.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final AccountCheckSettingsFragment.ErrorDialog dialog;
    private final int errorType;
    private final AccountCheckSettingsFragment fragment;

    ErrorDialogClickListener(AccountCheckSettingsFragment.ErrorDialog errorDialog, int errorType2, AccountCheckSettingsFragment accountCheckSettingsFragment) {
        this.dialog = errorDialog;
        this.errorType = errorType2;
        this.fragment = accountCheckSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean editSettings = true;
        // Only error types 13 and 12 lead to editing. For example, type 12 gives true and type 7
        // gives false.
        if (!(this.errorType == 13 || this.errorType == 12)) {
            editSettings = false;
        }
        this.fragment.onErrorDialogClosed(editSettings);
        this.dialog.dismiss();
    }
}
