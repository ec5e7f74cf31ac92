/*
 * Shows the phone input's delete button while the input holds any text and hides it (GONE) when
 * the input is empty. The check runs after every change, and the before and during callbacks are
 * empty.
 */
package net.renrira.secmail.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class FindPwdMobileTextWatcher implements TextWatcher {
	final FindPwdByMobileView owner;

	FindPwdMobileTextWatcher(FindPwdByMobileView owner) {
		this.owner = owner;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		if (owner.phoneInput.getText().toString().length() > 0) {
			owner.deleteButton.setVisibility(View.VISIBLE);
		} else {
			owner.deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
	                                    int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
	                                int count) {

	}
}
