/*
 * Inline token span that carries its token object and reacts to a tap according to the view's
 * selection mode.
 */
package net.renrira.secmail.view;

import android.text.Editable;
import android.view.View;

public class TokenSpan extends ChildViewSpan {
	final TokenCompleteTextView completeView;

	private Object token;

	public TokenSpan(TokenCompleteTextView tokencompletetextview, View view, Object obj) {
		super(tokencompletetextview, view);
		completeView = tokencompletetextview;
		token = obj;
	}

	public final Object getToken() {
		return token;
	}

	/**
	 * Delete removes the token at once; Select clears other selections and selects this one; any
	 * other mode moves the cursor one past the span end unless it is already there.
	 */
	public final void updateSelection() {
		Editable editable = completeView.getText();
		if (editable != null) {

			switch (completeView.selectionMode) {
			case Delete:
				completeView.deleteToken(this);
				break;
			case Select:
				if (!childView.isSelected()) {
					completeView.clearSelections();
					childView.setSelected(true);
					break;
				}
				// a second tap on a selected token deletes it
				completeView.deleteToken(this);
				break;
			default:
				if (completeView.getSelectionStart() != editable.getSpanEnd(this) + 1)
					completeView.setSelection(editable.getSpanEnd(this) + 1);
				break;
			}
		}
	}
}
