/*
 * Maps a point in TextView coordinates to a character offset in its Layout. Each axis has its
 * padding removed, is clamped into the content area and has the scroll added; the layout then
 * picks the line for y and the offset within that line for x. getOffsetAtPoint does both axes
 * inline, and the private helpers repeat single steps.
 */
package net.renrira.secmail.view;

import android.text.Layout;
import android.widget.TextView;

final class TextViewOffsetUtils {

    private TextViewOffsetUtils() {
    }

    private static float clampX(float f, TextView textview) {
        int i = textview.getScrollX();
        int j;
        // Total padding is used once a layout exists and compound padding before that, a choice
        // repeated for every side in this class.
        if (textview.getLayout() == null)
            j = textview.getCompoundPaddingLeft();
        else
            j = textview.getTotalPaddingLeft();
        f = Math.max(0.0F, f - (float) j);
        int k;
        if (textview.getLayout() == null)
            k = textview.getCompoundPaddingRight();
        else
            k = textview.getTotalPaddingRight();
        k = textview.getWidth() - 1 - k;
        // Example: left padding 10, right padding 10, width 200, scroll 0. An x of 5 clamps to 0,
        // while an x of 250 becomes 240 and clamps to 189.
        return (float) i + Math.min(k, f);
    }

    static int getOffsetAtPoint(float f, float f1, TextView textview, Layout layout) {
        // The result stays -1 when no layout is given.
        int k = -1;
        if (layout != null) {
            int i = textview.getScrollY();
            int j;
            if (textview.getLayout() == null)
                j = textview.getCompoundPaddingTop();
            else
                j = textview.getTotalPaddingTop();
            f1 = Math.max(0.0F, f1 - (float) j);
            int l;
            if (textview.getLayout() == null)
                l = textview.getCompoundPaddingBottom();
            else
                l = textview.getTotalPaddingBottom();
            int i1 = textview.getHeight() - 1 - l;
            // Scroll is added after clamping, so the line is looked up in layout coordinates
            // rather than just the visible window.
            l = layout.getLineForVertical((int) ((float) i + Math.min(i1, f1)));
            i = textview.getScrollX();
            if (textview.getLayout() == null)
                j = textview.getCompoundPaddingLeft();
            else
                j = textview.getTotalPaddingLeft();
            f = Math.max(0.0F, f - (float) j);
            if (textview.getLayout() == null)
                j = textview.getCompoundPaddingRight();
            else
                j = textview.getTotalPaddingRight();
            k = textview.getWidth() - 1 - j;
            k = layout.getOffsetForHorizontal(l, (float) i + Math.min(k, f));
        }
        return k;
    }

    /**
     * Returns the line index for a y coordinate, using the same padding, clamp and scroll steps as
     * getOffsetAtPoint.
     */
    private static int getLineAtY(float f, TextView textview, Layout layout) {
        int i = textview.getScrollY();
        int j;
        if (textview.getLayout() == null)
            j = textview.getCompoundPaddingTop();
        else
            j = textview.getTotalPaddingTop();
        f = Math.max(0.0F, f - (float) j);
        if (textview.getLayout() == null)
            j = textview.getCompoundPaddingBottom();
        else
            j = textview.getTotalPaddingBottom();
        j = textview.getHeight() - 1 - j;
        return layout.getLineForVertical((int) ((float) i + Math.min(j, f)));
    }

    private static int getOffsetForLineAndX(int i, float f, TextView textview, Layout layout) {
        int j = textview.getScrollX();
        int k;
        if (textview.getLayout() == null)
            k = textview.getCompoundPaddingLeft();
        else
            k = textview.getTotalPaddingLeft();
        f = Math.max(0.0F, f - (float) k);
        if (textview.getLayout() == null)
            k = textview.getCompoundPaddingRight();
        else
            k = textview.getTotalPaddingRight();
        k = textview.getWidth() - 1 - k;
        return layout.getOffsetForHorizontal(i, (float) j + Math.min(k, f));
    }
}
