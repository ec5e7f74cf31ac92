/*
 * Copies the value of the spinner item the user picks into the Exchange screen's selectedOption
 * field.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;
import android.widget.AdapterView;

final class ExchangeItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
    final AccountSetupExchange exchange;

    ExchangeItemSelectedListener(AccountSetupExchange accountSetupExchange) {
        this.exchange = accountSetupExchange;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Every item must be a SpinnerItem whose value is a String, or the casts throw
        // ClassCastException.
        this.exchange.selectedOption = (String) ((SpinnerItem) this.exchange.optionSpinner.getItemAtPosition(position)).value;
    }

    /**
     * When nothing is selected, the last chosen option stays in place.
     */
    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
