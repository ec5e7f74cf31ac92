/*
 * Callback receiving a single string result.
 */
package net.renrira.secmail.view;

public interface OnStringResultListener {

	public void onResult(String result);
}
