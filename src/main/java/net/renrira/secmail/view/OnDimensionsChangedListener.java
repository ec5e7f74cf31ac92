/*
 * Callback taking a new width w and height h.
 */
package net.renrira.secmail.view;

public interface OnDimensionsChangedListener {

	public void onSizeChanged(int w, int h);

}
