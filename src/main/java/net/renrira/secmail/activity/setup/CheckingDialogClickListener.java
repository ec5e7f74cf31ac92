/*
 * Dismisses the settings-checking dialog when a button is pressed and asks the dialog's target
 * fragment to cancel the running check.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

final class CheckingDialogClickListener implements DialogInterface.OnClickListener {
    final AccountCheckSettingsFragment.CheckingDialog dialog;

    CheckingDialogClickListener(AccountCheckSettingsFragment.CheckingDialog checkingDialog) {
        this.dialog = checkingDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
        AccountCheckSettingsFragment target = (AccountCheckSettingsFragment) this.dialog.getTargetFragment();
        // getTargetFragment() is null when no target was set, and then no cancel is requested.
        if (target != null) {
            target.cancelCheck();
        }
    }
}
