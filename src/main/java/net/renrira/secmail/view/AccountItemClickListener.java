package net.renrira.secmail.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a click on a suggestion row; the only step is a null check on the item listener.
 */
final class AccountItemClickListener implements AdapterView.OnItemClickListener {

	final QAccountEditText owner;

	AccountItemClickListener(QAccountEditText qaetext) {
		owner = qaetext;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position,
			long id) {
		if (owner.itemListener != null) {
			// the listener is read but not notified
			OnDropdownItemListener itemListener = owner.itemListener;
		}

	}

}
