package net.renrira.secmail.activity.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

import net.renrira.secmail.activity.misc.Attachment;
import net.renrira.secmail.activity.misc.AttachmentState;
import net.renrira.secmail.store.mime.MessageConverter;

/**
 * Reads the name, size and type of an attachment's uri (a file, or a content uri through its
 * OpenableColumns); the attachment comes back in state METADATA.
 */
public class AttachmentSizeLoader extends AsyncTaskLoader<Attachment> {
    private final Attachment attachment;
    private Attachment result;

    public AttachmentSizeLoader(Context context, Attachment attachment) {
        super(context);
        this.attachment = attachment;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public Attachment loadInBackground() {
        Uri uri = attachment.uri;
        String name = null;
        long size = -1;
        ContentResolver resolver = getContext().getContentResolver();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            name = file.getName();
            size = file.length();
        } else {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                    size = cursor.isNull(1) ? -1 : cursor.getLong(1);
                }
            } catch (RuntimeException e) {
                // a provider without OpenableColumns: the uri's own name below
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        String contentType = attachment.contentType;
        if (contentType == null) {
            contentType = resolver.getType(uri);
        }
        if (contentType == null) {
            contentType = MessageConverter.getMimeTypeByExtension(name);
        }
        attachment.name = name;
        attachment.size = size;
        attachment.contentType = contentType;
        attachment.state = AttachmentState.METADATA;
        return attachment;
    }

    @Override
    public void deliverResult(Attachment data) {
        result = data;
        super.deliverResult(data);
    }
}
