package net.renrira.secmail.activity.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import net.renrira.secmail.activity.misc.Attachment;
import net.renrira.secmail.activity.misc.AttachmentState;
import net.renrira.secmail.helper.Logger;

/**
 * Copies an attachment's content into a file of the app's cache, where the message being sent or
 * saved reads it; the attachment comes back COMPLETE, or CANCELLED when its uri can't be read.
 */
public class AttachmentLoader extends AsyncTaskLoader<Attachment> {
    private final Attachment attachment;
    private Attachment result;

    public AttachmentLoader(Context context, Attachment attachment) {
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
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = File.createTempFile("attachment", null, getContext().getCacheDir());
            in = getContext().getContentResolver().openInputStream(attachment.uri);
            if (in == null) {
                throw new IOException("No content at " + attachment.uri);
            }
            out = new FileOutputStream(file);
            attachment.size = IOUtils.copyLarge(in, out);
            attachment.filename = file.getAbsolutePath();
            attachment.state = AttachmentState.COMPLETE;
        } catch (IOException | RuntimeException e) {
            Logger.e("secmail", "Unable to read the attachment " + attachment.uri, e);
            attachment.state = AttachmentState.CANCELLED;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        return attachment;
    }

    @Override
    public void deliverResult(Attachment data) {
        result = data;
        super.deliverResult(data);
    }
}
