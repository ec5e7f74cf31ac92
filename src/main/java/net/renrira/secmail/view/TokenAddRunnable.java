/*
 * Adds one token for an object to the token view's text. If duplicates are disallowed and the
 * object is already in objects, it does nothing. Otherwise it builds the span text, inserts it
 * after the prefix or at the end, marks it with a TokenSpan and moves the cursor to the end.
 */
package net.renrira.secmail.view;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

final class TokenAddRunnable implements Runnable {

	final TokenCompleteTextView view;
	private final Object object;
	private final CharSequence text;

	TokenAddRunnable(TokenCompleteTextView tctView, Object obj,
			CharSequence charSequence) {
		view = tctView;
		object = obj;
		text = charSequence;
	}

	@Override
	public void run() {
		if (!view.allowDuplicates) {
			if (view.objects.contains(object))
				return;
		}

		Editable e = view.getText();
		SpannableStringBuilder ssb = view.buildSpannableForText(text);
		TokenSpan token = view.buildSpanForObject(object);
		if (e == null)
			return;

		int prefixEnd = e.length();
		if (view.insertAfterPrefix) {
			prefixEnd = view.prefix.length();
			e.insert(prefixEnd, ssb);
		} else {
			e.append(ssb);
		}

		// The span stops one character before the end of the inserted text. For example, 6
		// characters inserted at offset 10 are spanned from 10 to 15.
		e.setSpan(token, prefixEnd, prefixEnd + ssb.length() - 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// onSpanAdded is invoked directly, and only for an object not already in objects.
		if (!view.objects.contains(object))
			view.spanWatcher.onSpanAdded(e, token, prefixEnd, prefixEnd
					+ ssb.length() - 1);
		view.setSelection(e.length());
	}
}
