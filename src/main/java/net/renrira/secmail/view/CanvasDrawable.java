package net.renrira.secmail.view;

import android.graphics.Canvas;

/**
 * Interface for anything that draws directly to a Canvas.
 * 
 */
public interface CanvasDrawable {

	/**
	 * Draw onto a canvas
	 * 
	 * @param canvas
	 *            the canvas object to be drawn on
	 */
	public void draw(Canvas canvas);
}
