/*
 * Rebuilds the account drop-down each time the field's text actually changes. It refreshes the
 * owner's suggestions, wraps them in a new adapter and shows the clear button only for non-empty
 * text.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import net.renrira.secmail.R;

final class AccountTextWatcher implements TextWatcher {

	final QAccountEditText owner;
	private final Context context;

	AccountTextWatcher(QAccountEditText qaetext, Context mContext) {
		owner = qaetext;
		context = mContext;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String account = owner.accountInput.getText().toString();
		// The lastText comparison makes an unchanged value skip the suggestion rebuild, so no new
		// adapter is created for it.
		if (!account.equals(owner.lastText)) {
			owner.lastText = account;
			owner.updateSuggestions(account);
			owner.adapter = new ArrayAdapter(context, R.layout.qihoo_accounts_qaet_item, owner.suggestions);
			owner.accountInput.setAdapter(owner.adapter);

			// The drop-down width is set only once, on the first real change, to the field's
			// measured width plus 4 pixels.
			if (!owner.dropDownWidthSet) {
				owner.accountInput.setDropDownWidth(owner.accountInput.getMeasuredWidth() + 4);
				owner.dropDownWidthSet = true;
			}

			owner.clearButton.setVisibility((account.length() > 0 ? View.VISIBLE
					: View.INVISIBLE));
		}
	}

}
