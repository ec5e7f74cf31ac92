/*
 * Base text watcher for the token view: on each text change it clears selections, refreshes tokens
 * and removes any token span the edit cut into, together with its commas. The byte and char
 * constructors only delegate.
 */
package net.renrira.secmail.view;

import android.text.Editable;
import android.text.TextWatcher;

class TokenTextWatcher implements TextWatcher {
	final TokenCompleteTextView tokenView;

	private TokenTextWatcher(TokenCompleteTextView tokencompletetextview) {
		tokenView = tokencompletetextview;
	}

	TokenTextWatcher(TokenCompleteTextView tokencompletetextview, byte b) {
		this(tokencompletetextview);
	}

	TokenTextWatcher(TokenCompleteTextView tokencompletetextview, char c) {
		this(tokencompletetextview);
	}

	protected void removeTokenSpan(TokenSpan tokenspan, Editable editable) {
		editable.removeSpan(tokenspan);
	}

	public void afterTextChanged(Editable editable) {

	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		Editable text = tokenView.getText();
		if (text != null) {
			tokenView.clearSelections();
			tokenView.refreshTokens();
			TokenSpan atokenspan[] = text
					.getSpans(i - j, (i - j) + k, TokenSpan.class);
			int l = atokenspan.length;
			int i1 = 0;
			while (i1 < l) {
				TokenSpan tokenspan = atokenspan[i1];
				// A span is removed when the edit's end, start plus count, falls inside it,
				// anywhere from after its first character through its end.
				if ((text.getSpanStart(tokenspan) < i + k)
						&& ((i + k) <= text.getSpanEnd(tokenspan))) {
					int j1 = text.getSpanStart(tokenspan);
					int k1 = text.getSpanEnd(tokenspan);
					removeTokenSpan(tokenspan, text);
					int l1 = k1 - 1;
					// The comma at the old end is deleted first so that the start index stays
					// valid for the second check.
					if ((l1 >= 0) && (text.charAt(l1) == ','))
						text.delete(l1, 1 + l1);
					if ((j1 >= 0) && (text.charAt(j1) == ','))
						text.delete(j1, j1 + 1);
				}
				i1++;
			}
		}

	}

}
