/*
 * Positive-button handler for the accept-key dialog: it reports acceptance (true) to the fragment
 * along with the certificate error held by the dialog.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

final class AcceptKeyClickListener implements DialogInterface.OnClickListener {
    final AccountCheckSettingsFragment.AcceptKeyDialog dialog;
    private final AccountCheckSettingsFragment fragment;

    AcceptKeyClickListener(AccountCheckSettingsFragment.AcceptKeyDialog dialog, AccountCheckSettingsFragment fragment) {
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button wired to this listener counts as accepting.
        AccountCheckSettingsFragment.onAcceptKeyResult(this.fragment, true, this.dialog.certificateError);
    }
}
