/*
 * Opens the message compose screen, with the fragment's account and the address given at
 * construction, when the view it is attached to is clicked.
 */
package net.renrira.secmail.fragment;

import android.view.View;

import net.renrira.secmail.activity.MessageCompose;
import net.renrira.secmail.store.Address;

final class ComposeAddressClickListener implements
		android.view.View.OnClickListener {

	ComposeAddressClickListener(
			ViewEmailAddressDialogFragment viewEmailAddressDialogFragment,
			Address address) {
		mFragment = viewEmailAddressDialogFragment;
    mAddress = address;
	}

	final ViewEmailAddressDialogFragment mFragment;
	private final Address mAddress;

	public final void onClick(View view) {
		MessageCompose.actionCompose(mFragment.getActivity(), mFragment.account, mAddress);
	}
}
