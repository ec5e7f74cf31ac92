/*
 * Lays children out left to right in rows, with a 10-pixel gap before each child and above each
 * row. A child wraps to a new row whenever its right edge would pass the group's width. onMeasure
 * counts rows with the same wrap rule. It sizes the height as rows × (gap + child height), using
 * the last child's height for every row, so children are expected to share one height.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoExtViewGroup extends ViewGroup {

    private static final int SPACING = 10;

    public AutoExtViewGroup(Context context) {
        super(context);
    }

    public AutoExtViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoExtViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example with width 100 and three children 40 wide and h high: the first child spans 10..50
     * and the second 60..100. The third pushes offset to 150, so it wraps to offset 50 and is
     * placed at 10..50 in row two, with its top at 20 + h.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int padding = SPACING;
        int offset = 0;
        int lines = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            int w = c.getMeasuredWidth();
            int h = c.getMeasuredHeight();
            offset += (w + padding);

            int cl = offset;
            int ct = padding * (lines + 1) + h * lines;

            int cb = padding * (lines + +1) + h * (lines + +1);
            if (offset > r - l) {
                offset = w + padding;
                cl = offset;
                ct = ct + padding + h;
                cb = cb + padding + h;
                lines++;
            }
            c.layout(cl - w, ct, cl, cb);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int lines = 1;
        int offset = 0;
        int ch = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            measureChild(c, widthMeasureSpec, heightMeasureSpec);
            int ww = c.getMeasuredWidth();
            offset += (ww + SPACING);
            ch = c.getMeasuredHeight();
            // Measuring wraps at the same point as layout, so both count the same rows.
            if (offset > maxWidth) {
                lines++;
                offset = c.getMeasuredWidth() + SPACING;
            }
        }
        int w = resolveSize(maxWidth, widthMeasureSpec);
        // Example: three rows of 30-pixel children give (10 + 30) × 3 = 120; with no children the
        // height is one 10-pixel gap.
        int h = resolveSize((SPACING + ch) * lines, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

}
