/*
 * Copies the value of the option picked in MailboxExchangeSetupActivity's spinner into the
 * activity's selectedValue.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;
import android.widget.AdapterView;

/**
 * 主线程,OnItemSelectedListener回调
 */
final class ExchangeAccountSelectionListener implements AdapterView.OnItemSelectedListener {
	
	final MailboxExchangeSetupActivity activity;
    
	ExchangeAccountSelectionListener(MailboxExchangeSetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int itemPosition = position;
        // Each spinner item must be a SpinnerItem whose value is a String, or the casts throw
        // ClassCastException; onNothingSelected keeps the last selectedValue.
        String selectedItem = (String) ((SpinnerItem) this.activity.optionSpinner.getItemAtPosition(itemPosition)).value;
        this.activity.selectedValue = selectedItem;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
