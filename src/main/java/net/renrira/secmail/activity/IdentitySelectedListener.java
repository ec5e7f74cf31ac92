/*
 * Spinner listener that maps the selected position to an account name and switches the compose
 * screen's identity to that account.
 */
package net.renrira.secmail.activity;

import android.view.View;
import android.widget.AdapterView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;

final class IdentitySelectedListener implements AdapterView.OnItemSelectedListener {
    final MessageCompose compose;
    private final String[] identityNames;

    IdentitySelectedListener(MessageCompose compose, String[] identityNames) {
        this.compose = compose;
        this.identityNames = identityNames;
    }

    @Override
    public final void onItemSelected(AdapterView p1, View p2, int position,
            long p4) {
        // The position indexes identityNames, so that array must be in the same order as the
        // adapter's items, or the wrong account is chosen.
        Account account = AccountManager.getInstance(compose)
                .getAccountByName(identityNames[position]);
        compose.updateIdentity(account);
    }

    @Override
    public final void onNothingSelected(AdapterView p1) {
    }
}
