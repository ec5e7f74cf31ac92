/*
 * When run, adds an attachment from a content URI with its MIME type to the compose screen, and
 * hands the follow-up size load to an upload callback.
 */
package net.renrira.secmail.activity;

import android.net.Uri;

final class AttachmentAddTask implements Runnable {
    final MessageCompose compose;
    private final Uri uri;
    private final String mimeType;

    AttachmentAddTask(MessageCompose compose, Uri uri, String mimeType) {
        this.compose = compose;
        this.uri = uri;
        this.mimeType = mimeType;
    }

    @Override
    public final void run() {
        // Passing false turns off the total-size toast in AttachmentUploadLoaderCallback for
        // attachments added this way.
        compose.addAttachmentFromUri(uri, mimeType,
                new AttachmentUploadLoaderCallback(compose, false));
    }
}
