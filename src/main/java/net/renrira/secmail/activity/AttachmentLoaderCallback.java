/*
 * Loader callbacks that build an AttachmentLoader for an attachment passed in the args bundle,
 * then apply the result to the matching attachment tile on the compose screen. The loader id is
 * the key for finding the tile. A complete attachment is stored in the tile's tag and its progress
 * bar is hidden. Any other state removes the tile and tells the compose screen an attachment was
 * removed. After each result the attachment cursor is refreshed and the loader destroyed, so each
 * load runs once.
 */
package net.renrira.secmail.activity;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;

import net.renrira.secmail.R;
import net.renrira.secmail.activity.loader.AttachmentLoader;
import net.renrira.secmail.activity.misc.Attachment;
import net.renrira.secmail.activity.misc.AttachmentState;

final class AttachmentLoaderCallback implements LoaderManager.LoaderCallbacks {
    final MessageCompose compose;

    AttachmentLoaderCallback(MessageCompose compose) {
        this.compose = compose;
    }

    private void applyAttachmentResult(Loader loader, Attachment attachment) {
        int loaderId = loader.getId();
        // The loader id doubles as the tile key, so a tile already removed yields null and only
        // the cursor refresh and cleanup run.
        View view = compose.findAttachmentView(loaderId);

        if (view != null) {
            if (attachment.state == AttachmentState.COMPLETE) {
                view.setTag(attachment);
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            } else {
                compose.attachmentsLayout.removeView(view);
                compose.onAttachmentRemoved();
            }
        }

        compose.refreshAttachmentCursor();
        compose.getLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // The args must carry a parcelable under "attachment"; a call with null args fails here.
        Attachment attachment = (Attachment) args.getParcelable("attachment");
        return new AttachmentLoader(compose, attachment);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Loader loader_ = loader;
        Attachment data_ = (Attachment) data;

        int loaderId = loader_.getId();
        // A null view means the tile is gone, so the result is dropped rather than applied.
        View view = compose.findAttachmentView(loaderId);

        if (view != null) {
            // Only COMPLETE keeps the tile; every other state counts as a failed load and removes
            // the tile.
            if (data_.state == AttachmentState.COMPLETE) {
                view.setTag(data_);
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            } else {
                compose.attachmentsLayout.removeView(view);
                compose.onAttachmentRemoved();
            }
        }

        compose.refreshAttachmentCursor();
        // Destroying the loader stops LoaderManager from redelivering this result, and a later
        // load with the same id starts fresh instead of reusing this one.
        compose.getLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        compose.refreshAttachmentCursor();
    }

}
