/*
 * Re-runs the Exchange screen's field validation after each edit of a watched text field. The
 * before and during hooks do nothing.
 */
package net.renrira.secmail.activity.setup;

import android.text.Editable;
import android.text.TextWatcher;

final class ExchangeTextWatcher implements TextWatcher {
    final AccountSetupExchange exchange;

    ExchangeTextWatcher(AccountSetupExchange accountSetupExchange) {
        this.exchange = accountSetupExchange;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // This runs once per change, after the text is final, so validation sees the new content.
        this.exchange.validateFields();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int before, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int after) {
    }
}
