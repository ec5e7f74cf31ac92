/*
 * When the field gains focus, the owner's clear button is shown only if the account field has
 * text. Losing focus leaves the button as it is.
 */
package net.renrira.secmail.view;

import android.view.View;

final class AccountFocusListener implements View.OnFocusChangeListener {

	final QAccountEditText owner;

	AccountFocusListener(QAccountEditText qaetext) {
		owner = qaetext;
	}

	@Override
	public void onFocusChange(View view, boolean flag) {
		if (flag) {
			String s = owner.accountInput.getText().toString();
			owner.clearButton.setVisibility((s.length() > 0 ? View.VISIBLE
					: View.INVISIBLE));
		}
	}

}
