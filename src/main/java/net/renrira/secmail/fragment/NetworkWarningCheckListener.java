/*
 * Saves a checkbox's state as the network-warning suppression setting of the account held
 * statically by NetwokWarningFragment.
 */
package net.renrira.secmail.fragment;

import android.widget.CompoundButton;

final class NetworkWarningCheckListener implements CompoundButton.OnCheckedChangeListener {
    final NetwokWarningFragment fragment;

    NetworkWarningCheckListener(NetwokWarningFragment nwf) {
        fragment = nwf;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means suppressed; the setting follows every toggle.
        NetwokWarningFragment.account.setNetworkWarningSuppressed(isChecked);
    }
}
