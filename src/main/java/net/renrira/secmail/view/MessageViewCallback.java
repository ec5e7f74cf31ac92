/*
 * Hooks a message view supplies for download state, full-download requests, content display and
 * activity finishing.
 */
package net.renrira.secmail.view;

public interface MessageViewCallback {
	public abstract void setDownloading(boolean value);

	public abstract boolean isDownloading();

	public abstract void onFullDownloadRequested();

	public abstract void onContentVisible(boolean reload);

	public abstract boolean isActivityFinishing();
}
