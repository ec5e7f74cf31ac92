/*
 * Loader callbacks that first measure an attachment with AttachmentSizeLoader, then fill in its
 * tile on the compose screen. The tile shows the name, formatted size and image, and the
 * attachment gets a new id and is registered with MessageCompose. Each created loader raises the
 * compose screen's pending count. If the tile is gone, only the attachment cursor is refreshed.
 * With the warning flag set, the sizes of all tiles are summed and a toast is shown when the total
 * passes the send limit for the current encryption setting.
 */
package net.renrira.secmail.activity;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.renrira.secmail.R;
import net.renrira.secmail.activity.loader.AttachmentSizeLoader;
import net.renrira.secmail.activity.misc.Attachment;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.view.ToastHelper;

final class AttachmentUploadLoaderCallback implements
        LoaderManager.LoaderCallbacks {

    final MessageCompose compose;

    /**
     * Set from the constructor; AttachmentAddTask passes false, so attachments added that way
     * never trigger the total-size toast.
     */
    boolean showSizeWarning;

    public AttachmentUploadLoaderCallback(MessageCompose compose, boolean
            showWarning) {
        this.compose = compose;
        showSizeWarning = showWarning;
    }

    @Override
    public final Loader onCreateLoader(int p1, Bundle p2) {
        // Incremented for every loader created by this callback; the content load's end takes it
        // back (refreshAttachmentCursor).
        compose.pendingLoadCount++;

        // The bundle must carry the attachment under "attachment"; AttachmentSizeLoader resolves
        // its size.
        Attachment attachment = (Attachment) p2
                .getParcelable("attachment");
        return new AttachmentSizeLoader(compose, attachment);
    }

    private void updateAttachmentView(Loader loader, Attachment attachment) {
        int loaderId = loader.getId();
        View view = compose.findAttachmentView(loaderId);
        if (view != null) {
            // The tag holds the attachment so the size sum below, and other code, can read it back
            // from the tile.
            view.setTag(attachment);
            TextView attachmentName = (TextView) view.findViewById(R
                    .id.attachment_name);
            attachmentName.setText(attachment.name);
            TextView attachmentInfo = (TextView) view
                    .findViewById(R.id.attachment_tile_subtitle);
            attachmentInfo.setText(CacheUtils.formatBytes(attachment.size));
            ImageView iv = (ImageView) view.findViewById(R.id.attachment_tile_image);
            compose.setAttachmentSubtitle(iv, attachment);
            // The counter is raised before it is assigned, so each attachment gets the counter's
            // previous value plus one, and no two get the same id.
            ++compose.attachmentCounter;
            attachment.id = compose.attachmentCounter;
            compose.addAttachment(attachment);

            if (showSizeWarning) {
                if (compose.attachmentsLayout != null && compose.attachmentsLayout
                        .getChildCount() > 0) {
                    // The sum reads every child's tag as an Attachment, so every tile in the
                    // layout must carry one by now.
                    long attachmentsSize = 0;
                    for (int i = 0; i < compose.attachmentsLayout.getChildCount(); i++) {
                        View childView = compose.attachmentsLayout.getChildAt(i);
                        Attachment a = (Attachment) childView.getTag();
                        attachmentsSize += a.size;
                    }
                    // With encryption the warning starts at 10485760 bytes (10 MiB), half the
                    // plain limit, because the toast says the encrypted result exceeds 20MB. Tiles
                    // of 6 MiB and 5 MiB total 11 MiB: this warns when encrypting but not
                    // otherwise.
                    if (compose.encryptEnabled) {
                        if (attachmentsSize > 10485760) {
                            ToastHelper.getInstance(compose)
                                    .showLong("附件总大小为" + CacheUtils
                                            .formatBytes(attachmentsSize) +
                                            ",加密后超过20MB，可能会发送失败");
                        }
                    } else {
                        // Without encryption the warning starts above 20971520 bytes (20 MiB), the
                        // same figure the toast quotes.
                        if (attachmentsSize > 20971520) {
                            ToastHelper.getInstance(compose)
                                    .showLong("附件总大小为" + CacheUtils
                                            .formatBytes(attachmentsSize) +
                                            ",已超过20MB，可能会发送失败");
                        }
                    }
                }
            }
        } else {
            // The tile was removed while loading, so only the cursor is refreshed and the
            // attachment is not registered.
            compose.refreshAttachmentCursor();
        }
        // Runs on both paths so the finished loader is never redelivered.
        compose.getLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public final void onLoadFinished(Loader p1, Object p2) {
        updateAttachmentView(p1, (Attachment) p2);
    }

    @Override
    public final void onLoaderReset(Loader p1) {
        compose.refreshAttachmentCursor();
    }
}
