/*
 * Forwards each check-state change of a compound button to the incoming-server setup screen's
 * onOptionChecked, passing only the new checked state.
 */
package net.renrira.secmail.activity.setup;

import android.widget.CompoundButton;

final class IncomingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AccountSetupIncoming incoming;

    IncomingCheckedListener(AccountSetupIncoming incoming2) {
        this.incoming = incoming2;
    }

    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        this.incoming.onOptionChecked(isChecked);
    }
}
