/*
 * Renders a View inline in a TokenCompleteTextView by replacing a span's characters with that
 * view, remeasuring it before every size query and every draw.
 */
package net.renrira.secmail.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;

class ChildViewSpan extends ReplacementSpan {

	final TokenCompleteTextView tokenView;
	protected View childView;

	public ChildViewSpan(TokenCompleteTextView tokencompletetextview, View view) {
		super();
		tokenView = tokencompletetextview;
		childView = view;
	}

	private void layoutChildView() {
		// Integer.MIN_VALUE here is the AT_MOST mode, so the width is capped at the token maximum
		// while the height is unspecified.
		int i = android.view.View.MeasureSpec.makeMeasureSpec((int) tokenView.getMaxTokenWidth(),
				Integer.MIN_VALUE);
		int j = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
		childView.measure(i, j);
		childView.layout(0, 0, childView.getMeasuredWidth(),
				childView.getMeasuredHeight());
	}

	public void draw(Canvas canvas, CharSequence charsequence, int i, int j,
			float f, int k, int l, int i1, Paint paint) {
		layoutChildView();
		canvas.save();
		// Centers the child vertically in the line: top 0, bottom 100 and a 60-pixel child give an
		// offset of 20, so it is drawn from 20 to 80.
		int j1 = ((i1 - k) - childView.getBottom()) / 2;
		canvas.translate(f, ((float) i1 - (float) childView.getBottom())
				- (float) j1);
		childView.draw(canvas);
		canvas.restore();
	}

	public int getSize(Paint paint, CharSequence charsequence, int i, int j,
			android.graphics.Paint.FontMetricsInt fontmetricsint) {
		layoutChildView();
		if (fontmetricsint != null) {
			// A child taller than the font grows the line metrics, with the odd pixel going below:
			// 11 extra gives 5 above and 6 below.
			int k = childView.getMeasuredHeight()
					- (fontmetricsint.descent - fontmetricsint.ascent);
			if (k > 0) {
				int l = k / 2;
				fontmetricsint.descent = (k - l) + fontmetricsint.descent;
				fontmetricsint.ascent = fontmetricsint.ascent - l;
				fontmetricsint.bottom = (k - l) + fontmetricsint.bottom;
				fontmetricsint.top = fontmetricsint.top - l;
			}
		}
		return childView.getRight();
	}

}
