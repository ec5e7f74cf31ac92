/*
 * Finishes an attachment download on the handler's thread, posted by
 * AttachmentLoadCallback.loadAttachmentFinished with the listener's result object. It either hands
 * control back to the message view for a full download, or resets the attachment row to its
 * finished state and then refreshes or opens the attachment.
 */
package net.renrira.secmail.view;

import android.view.View;

import net.renrira.secmail.R;
import net.renrira.secmail.store.Flag;

final class AttachmentFinishRunnable implements Runnable {
    final AttachmentLoadCallback owner;
    private final Object result;

    AttachmentFinishRunnable(AttachmentLoadCallback attachmentloadcallback, Object obj) {
        owner = attachmentloadcallback;
        result = obj;
    }

    public final void run() {

        // An encrypted message that is now fully downloaded, while the view is not yet marked
        // downloadedFull, goes to onFullDownloadRequested and leaves this view unchanged.
        if (owner.attachmentView.downloader.isSet(Flag.X_SMIME_ENCRYPTED) && owner.attachmentView.downloader.isSet(Flag.X_DOWNLOADED_FULL)
                && !owner.attachmentView.downloadedFull) {
            owner.attachmentView.listener.onFullDownloadRequested();
        } else {
            owner.attachmentView.downloading = false;
            owner.attachmentView.nameView.setVisibility(View.VISIBLE);
            owner.attachmentView.progressBar.setVisibility(View.GONE);
            owner.attachmentView.loadingView.setVisibility(View.GONE);
            owner.attachmentView.sizeView.setVisibility(View.VISIBLE);
            owner.attachmentView.viewButton.setVisibility(View.VISIBLE);
            owner.attachmentView.downloadButton.setBackgroundResource(R.drawable.icon_attach_download);
            owner.attachmentView.downloadButton.setText("打开");
            owner.attachmentView.loadIcon();
            try {
                // The result must be an Object[] whose first element is a Boolean: true refreshes
                // the view's state and false opens the attachment. A result of any other shape
                // throws, and the exception is swallowed below after the row has already been
                // reset.
                if (((Boolean) ((Object[]) (Object[]) result)[0]).booleanValue()) {
                    owner.attachmentView.refreshState();
                } else {
                    owner.attachmentView.openAttachment();
                }
            } catch (Exception exception) {
            }
        }
    }
}
