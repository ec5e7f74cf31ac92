/*
 * Shows MailboxExchangeSetupActivity's option layout while the checkbox is checked, and hides it,
 * along with its space, when the box is unchecked.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;
import android.widget.CompoundButton;

/**
 * 主线程,OnCheckedChangeListener回调
 */
final class ExchangeCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final MailboxExchangeSetupActivity activity;
    
	ExchangeCheckedListener(MailboxExchangeSetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.activity.optionLayout.setVisibility(View.VISIBLE);
        } else {
            this.activity.optionLayout.setVisibility(View.GONE);
        }
    }
}
