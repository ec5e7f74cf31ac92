/*
 * When the email auto-complete field gains focus and is not empty, this reruns filtering with its
 * current text so suggestions reappear; losing focus does nothing.
 */
package net.renrira.secmail.view;

import android.view.View;

final class AutoCompleteFocusListener implements View.OnFocusChangeListener {

	final EmailAutoCompleteTextView autoCompleteView;

	AutoCompleteFocusListener(EmailAutoCompleteTextView autoCompleteTextView) {
		super();
		autoCompleteView = autoCompleteTextView;
	}

	@Override
	public final void onFocusChange(View view, boolean flag) {
		if (flag) {
			String s = autoCompleteView.getText().toString();
			if (!"".equals(s)) {
				autoCompleteView.performFiltering(s, 0);
			}
		}
	}
}
