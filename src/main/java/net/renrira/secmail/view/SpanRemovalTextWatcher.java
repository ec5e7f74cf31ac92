/*
 * Catches token spans that disappear during an edit: it snapshots every TokenSpan before each
 * change and, after the change, passes each one no longer in the text to the view's span watcher
 * as removed.
 */
package net.renrira.secmail.view;

import android.text.Editable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

final class SpanRemovalTextWatcher extends TokenTextWatcher {

	private ArrayList previousSpans;
	final TokenCompleteTextView tokenView2;

	private SpanRemovalTextWatcher(TokenCompleteTextView tokencompletetextview) {
		super(tokencompletetextview, (byte) 0);
		
		
		previousSpans = new ArrayList();
		tokenView2 = tokencompletetextview;
	}

	SpanRemovalTextWatcher(TokenCompleteTextView tokencompletetextview, byte b) {
		this(tokencompletetextview);
	}

	protected final void removeTokenSpan(TokenSpan tokenspan, Editable editable) {
		// Dropping the span from the snapshot first keeps afterTextChanged from reporting this
		// explicit removal a second time.
		previousSpans.remove(tokenspan);
		super.removeTokenSpan(tokenspan, editable);
	}

	public final void afterTextChanged(Editable editable) {
		Object aobj[] = (TokenSpan[]) editable.getSpans(0, editable.length(),
				TokenSpan.class);
		Iterator iterator = previousSpans.iterator();
		do {
			if (!iterator.hasNext())
				break;
			TokenSpan tokenspan = (TokenSpan) iterator.next();
			if (!Arrays.asList(((Object[]) aobj)).contains(tokenspan)) {
				// The span is already detached at this point, so the start and end passed along
				// are the -1 that Spannable reports for a span no longer attached.
				tokenView2.spanWatcher.onSpanRemoved(editable, tokenspan, editable
						.getSpanStart(tokenspan), editable.getSpanEnd(tokenspan));
			}
		} while (true);
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j,int k) {
		previousSpans.clear();
		Editable spans = tokenView2.getText();
		if (spans != null) {
			previousSpans
					.addAll(Arrays
							.asList((TokenSpan[]) spans.getSpans(0, spans.length(),
									TokenSpan.class)));
		}
	}

}
