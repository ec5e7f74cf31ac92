/*
 * As soon as an item is picked, maps the delete-policy spinner on MailboxServerSetupActivity to
 * the account's delete policy.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;
import android.widget.AdapterView;

/**
 * 主线程,OnItemSelectedListener回调
 */
final class MailboxServerSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final MailboxServerSetupActivity activity;

	MailboxServerSpinnerListener(MailboxServerSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 sets policy 0 and position 1 sets policy 2. Any other position, and
		// onNothingSelected, leave the policy unchanged, and nothing is saved here.
		switch (position) {
            case 0:
            	this.activity.account.setDeletePolicy(0);
                break;
            case 1:
            	this.activity.account.setDeletePolicy(2);
                break;
        }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
