/*
 * Shows the Exchange options layout while the check box is checked and hides it otherwise.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;
import android.widget.CompoundButton;

final class ExchangeVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final AccountSetupExchange exchange;

    ExchangeVisibilityListener(AccountSetupExchange accountSetupExchange) {
        this.exchange = accountSetupExchange;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.exchange.optionsLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE is used rather than INVISIBLE, so the hidden options take up no space in the
            // layout.
            this.exchange.optionsLayout.setVisibility(View.GONE);
        }
    }
}
