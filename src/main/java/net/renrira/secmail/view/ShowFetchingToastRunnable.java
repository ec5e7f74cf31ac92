/*
 * Posted by loadAttachmentStarted to switch the attachment row into its downloading look: name
 * hidden, progress bar visible at zero. The fetching toast appears only when the start event asked
 * for one and the callback still allows toasts.
 */
package net.renrira.secmail.view;

import android.view.View;

import net.renrira.secmail.R;

final class ShowFetchingToastRunnable implements Runnable {
    final AttachmentLoadCallback owner;
    private final boolean showToast;

    ShowFetchingToastRunnable(AttachmentLoadCallback attachmentloadcallback, boolean flag) {
        owner = attachmentloadcallback;
        showToast = flag;
    }

    public final void run() {

        owner.attachmentView.nameView.setVisibility(View.GONE);
        owner.attachmentView.progressBar.setVisibility(View.VISIBLE);
        owner.attachmentView.progressBar.setProgress(0);
        if (showToast && owner.showToasts) {
            owner.attachmentView.handler.showToastResource(R.string.message_view_fetching_attachment_toast);
        }
    }
}
