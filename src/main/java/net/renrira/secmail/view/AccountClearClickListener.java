/*
 * Clears the account field of the owning QAccountEditText when its clear button is tapped. It
 * forgets a saved account that matches the typed text, drops that text from history, empties the
 * field and hides the button. It then notifies any clear listener, refocuses the field and raises
 * the soft keyboard.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class AccountClearClickListener implements View.OnClickListener {

	final QAccountEditText owner;
	private final Context context;

	AccountClearClickListener(QAccountEditText qaetext, Context mContext) {
		owner = qaetext;
		context = mContext;
	}

	@Override
	public void onClick(View view) {
		if (owner.hasSavedAccount) {
			String address = owner.accountInput.getText().toString();
			if (owner.savedAccount.equals(address)) {
				owner.clearSavedAccount();
			}
		}

		if (owner.history != null) {
			// This runs before setText(""), so the text removed from history is the text being
			// cleared.
			owner.removeHistory(owner.accountInput.getText().toString());
		}

		owner.accountInput.setText("");
		owner.clearButton.setVisibility(View.INVISIBLE);
		if (owner.clearListener != null) {
			owner.clearListener.onClear();
		}

		BrowserHelper.requestFocus(owner.accountInput);

		BrowserHelper.showSoftInput(context, owner.accountInput);
	}
}
