/*
 * Deletes every TokenSpan in the token view's text whose token equals the given object. A view
 * with no text is left alone.
 */
package net.renrira.secmail.view;

import android.text.Editable;

final class TokenRemoveRunnable implements Runnable {

	final TokenCompleteTextView view;
	private final Object object;

	TokenRemoveRunnable(TokenCompleteTextView tctView, Object obj) {
		view = tctView;
		object = obj;
	}

	@Override
	public void run() {
		Editable e = view.getText();
		if (e == null)
			return;
		// The spans are gathered into an array first, so deleteToken changing the text does not
		// disturb the loop.
		TokenSpan[] spans = (TokenSpan[]) e.getSpans(0, e.length(),
				TokenSpan.class);
		TokenSpan[] tokenSpans = spans;
		int j = spans.length;
		for (int i = 0; i < j; i++) {
			TokenSpan token = tokenSpans[i];
			// Each span's token must be non-null, since equals is called on it.
			if (token.getToken().equals(object)) {
				view.deleteToken(token);
			}
		}
	}
}
