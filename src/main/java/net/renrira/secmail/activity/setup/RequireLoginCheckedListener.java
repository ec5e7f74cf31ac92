/*
 * Passes every change of the require-login switch to the outgoing-setup screen with the new
 * checked state.
 */
package net.renrira.secmail.activity.setup;

import android.widget.CompoundButton;

final class RequireLoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AccountSetupOutgoing activity;

    RequireLoginCheckedListener(AccountSetupOutgoing accountSetupOutgoing) {
        super();
        this.activity = accountSetupOutgoing;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.activity.onRequireLoginChanged(isChecked);
    }
}
