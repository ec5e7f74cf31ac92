/*
 * Delegates all drawing to a CanvasDrawable that can be set only once; a second set throws, and
 * with none set the view draws nothing.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ContactImageView extends View {

    private CanvasDrawable drawListener;

    public ContactImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnContactDrawListener(CanvasDrawable listener) {
        if (drawListener != null)
            throw new RuntimeException("already have an OnContactDrawListener");
        drawListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawListener != null)
            drawListener.draw(canvas);
    }
}
