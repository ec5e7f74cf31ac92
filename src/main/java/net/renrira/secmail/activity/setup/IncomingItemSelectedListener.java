/*
 * Maps the selected spinner position onto the account's delete policy on the incoming-server setup
 * screen: position 0 stores policy 0 and position 1 stores policy 2.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;
import android.widget.AdapterView;

final class IncomingItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final AccountSetupIncoming incoming;

    IncomingItemSelectedListener(AccountSetupIncoming incoming2) {
        this.incoming = incoming2;
    }

    public final void onItemSelected(AdapterView parent, View view,
                                     int position, long id) {
        switch (position) {
            case 0:
                this.incoming.account.setDeletePolicy(0);
                return;
            case 1:
                this.incoming.account.setDeletePolicy(2);
                return;
            // Any other position leaves the account's current policy unchanged.
            default:
                return;
        }
    }

    public final void onNothingSelected(AdapterView parent) {
    }
}
