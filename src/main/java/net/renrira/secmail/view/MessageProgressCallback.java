/*
 * Converts byte counts reported during a message download into a percentage for the view, and
 * tells the downloader when to stop. In ibc crypto mode it also hands parsed key-server entries to
 * the parent list.
 */
package net.renrira.secmail.view;

import java.util.List;

import net.renrira.secmail.Secmail;
import net.renrira.secmail.controller.MessagingListener;

public final class MessageProgressCallback extends MessagingListener {

	/**
	 * Same value as the -100 that reportProgress treats as finished.
	 */
	public static final int NO_PROGRESS_VALUE = -100;
	final SingleMessageView messageView;
	/**
	 * Running total across reportProgress calls; nothing here resets it.
	 */
	private long downloadedBytes = 0L;
	boolean downloadComplete = false;

	public MessageProgressCallback(SingleMessageView smView) {
		messageView = smView;
	}

	@Override
	public void downloadOtherPrivateKey(String data) {
		List stackKeyList = SingleMessageView.parseAttachmentInfos(data);

		if ((stackKeyList.size() > 0)
				&& Secmail.getCryptoMode().equals("ibc"))
			if (messageView.parentList != null) {

				messageView.parentList.setIbcServers(stackKeyList);

			}

	}

	@Override
	public boolean isProgressStoped() {
		// Stops the download when the activity is finishing or the user has cancelled.
		if (messageView.isActivityFinishing()) {
			return true;
		}
		return messageView.downloadCancelled;
	}

	@Override
	public void reportProgress(long progress) {
		int downloadRate;

		// A progress of -1 or -100 forces 100. Otherwise, 512 bytes so far of a 2048-byte size
		// gives 512*100/2048 = 25. A zero size gives 0 instead of dividing by zero.
		if ((progress == -1L) || (progress == -100L)) {
			downloadRate = 100;
		} else {
			downloadedBytes = (downloadedBytes + progress);

			if (messageView.progressTimestamp == 0L) {
				downloadRate = 0;
			} else {
				downloadRate = (int) (downloadedBytes * 100L / messageView.progressTimestamp);
			}
		}


		messageView.attachmentCallback.post(new ProgressUpdateRunnable(
				MessageProgressCallback.this, downloadRate));
	}
}
