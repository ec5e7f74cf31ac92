/*
 * Handles the negative button of the accept-key dialog. It reports a rejection to the fragment
 * through the static onAcceptKeyResult, passing false and no further data.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

final class RejectKeyClickListener
implements DialogInterface.OnClickListener {
    final AccountCheckSettingsFragment.AcceptKeyDialog dialog;
    private final AccountCheckSettingsFragment fragment;

    RejectKeyClickListener(AccountCheckSettingsFragment.AcceptKeyDialog acceptKeyDialog, AccountCheckSettingsFragment accountCheckSettingsFragment) {
        this.dialog = acceptKeyDialog;
        this.fragment = accountCheckSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AccountCheckSettingsFragment.onAcceptKeyResult(this.fragment, false, null);
    }
}
