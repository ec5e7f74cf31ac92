/*
 * Image-load callback for one AttachmentView: the view's icon thumbnail stands in both while
 * loading and when no bitmap could be decoded, and a decoded bitmap goes straight into the
 * ImageView.
 */
package net.renrira.secmail.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class AttachmentImageCallback implements ImageLoadCallback {

    final AttachmentView attachmentView;

    AttachmentImageCallback(AttachmentView attachmentview) {
        super();
        attachmentView = attachmentview;
    }

    public final void showPlaceholder(ImageView imageview) {
        attachmentView.setIconThumbnail(imageview);
    }

    public final void showBitmap(ImageView imageview, Bitmap bitmap) {
        imageview.setImageBitmap(bitmap);
    }

    public final void showLoading(ImageView imageview) {
        attachmentView.setIconThumbnail(imageview);
    }
}
