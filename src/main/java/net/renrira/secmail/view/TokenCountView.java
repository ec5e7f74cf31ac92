/*
 * A child view span that shows a number as "+N" in a TextView styled with the given colour, pixel
 * text size and minimum width.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

class TokenCountView extends ChildViewSpan {

    final TokenCompleteTextView view;
    public String text = "";
    private int count;

    public TokenCountView(TokenCompleteTextView tctView, int count, Context context,
                          int textColour, int textSize, int minWidth) {
        super(tctView, new TextView(context));
        view = tctView;

        TextView tv = (TextView) childView;
        tv.setTextColor(textColour);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setMinimumWidth(minWidth);
        setCount(count);
    }

    /**
     * Updates both the stored text and the TextView; for example, count 3 gives "+3". It can be
     * called again to change the number.
     */
    public final void setCount(int count) {
        this.count = count;
        text = ("+" + this.count);

        ((TextView) childView).setText(text);
    }
}
