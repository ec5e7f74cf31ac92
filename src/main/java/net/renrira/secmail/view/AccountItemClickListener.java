package net.renrira.secmail.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tells the item listener that a suggestion row was chosen.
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
			owner.itemListener.onItemSelected();
		}

	}

}
