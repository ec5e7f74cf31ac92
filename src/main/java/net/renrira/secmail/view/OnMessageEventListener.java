/*
 * Receives a folder with its message view, and status text updates.
 */
package net.renrira.secmail.view;

public interface OnMessageEventListener {
	public void onMessageView(String folder, SingleMessageView messageView);

	public void onStatusUpdate(String status);
}
