/*
 * Receives attachment download events for one AttachmentView and turns them into UI changes.
 * Events for any message other than the view's downloader, compared by reference, are ignored.
 * Start and finish are posted as runnables to the view's ProgressHandler, progress bytes go to its
 * updateProgress, and failure resets the row directly; showToasts gates the toasts these paths
 * raise.
 */
package net.renrira.secmail.view;

import android.view.View;

import net.renrira.secmail.R;
import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.Part;

public final class AttachmentLoadCallback extends MessagingListener {

	final AttachmentView attachmentView;
	boolean showToasts = true;

	public AttachmentLoadCallback(AttachmentView attachmentview) {
		super();
		attachmentView = attachmentview;
	}

	// 获取是否显示Toast
	private boolean getShowToasts() {
		return showToasts;
	}

	// 获取附件view
	private static AttachmentView getAttachmentView(
			AttachmentLoadCallback attachmentloadcallback) {
		return attachmentloadcallback.attachmentView;
	}

	// 设置是否显示Toast
	public final void setShowToasts(boolean flag) {
		showToasts = flag;
	}

	/**
	 * True whenever the view's listener reports a download in progress; otherwise the answer is
	 * the view's pending flag.
	 */
	public final boolean isProgressStoped() {
		if (attachmentView.listener.isDownloading()) {
			return true;
		} else {
			return attachmentView.pending;
		}

	}

	public final void loadAttachmentFailed(Account account,
			MailMessage message2, Part part, Object obj, String s) {
		if (attachmentView.downloader == message2) {
			attachmentView.downloading = false;
			attachmentView.nameView.setVisibility(View.VISIBLE);
			attachmentView.progressBar.setVisibility(View.GONE);
			attachmentView.loadingView.setVisibility(View.GONE);
			attachmentView.sizeView.setVisibility(View.VISIBLE);

			attachmentView.downloadButton
					.setBackgroundResource(R.drawable.icon_attach_download);
			attachmentView.downloadButton.setText("下载");

			if (showToasts) {
				// Only the exact message "DownLoadStoped" counts as a stop; any other message,
				// including null, shows the invalid-id error toast.
				if ("DownLoadStoped".equals(s)) {
					attachmentView.handler
							.showToastResource(R.string.file_download_stoped);
				} else {
					attachmentView.handler
							.showToastResource(R.string.status_invalid_id_error);
				}
			}
		}
	}

	public final void loadAttachmentFinished(Account account,
			MailMessage message2, Part part, Object obj) {
		if (attachmentView.downloader == message2) {
			attachmentView.handler.post(new AttachmentFinishRunnable(this, obj));

			return;
		} else {
			return;
		}

	}

	public final void loadAttachmentStarted(Account account,
			MailMessage message2, Part part, Object obj, boolean flag) {
		if (attachmentView.downloader == message2) {
			attachmentView.handler.post((Runnable) (new ShowFetchingToastRunnable(
					this, flag)));

			return;
		} else {
			return;
		}

	}

	/**
	 * Byte counts, or -1 for completion, are turned into a percentage by
	 * ProgressHandler.updateProgress.
	 */
	public final void reportProgress(long l) {
		attachmentView.handler.updateProgress(l);
	}
}
