/*
 * Loads an attachment's image off the main thread and reports each stage through an
 * ImageLoadCallback: loading before the work, then the bitmap or a placeholder afterwards. A null
 * callback makes the task load without touching any view.
 */
package net.renrira.secmail.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;

import net.renrira.secmail.provider.AttachmentProvider;

import org.apache.commons.io.IOUtils;

/**
 * AsyncTask that loads the attachment Bitmap from the
 * {@code ContentProvider}.
 */
final class BitmapLoadTask extends AsyncTask {
	final AttachmentView attachmentView;
	private final ImageLoadCallback callback;
	private final ImageView imageView;

	BitmapLoadTask(AttachmentView attachmentview,
			ImageLoadCallback imageloadcallback, ImageView imageview) {
		super();
		attachmentView = attachmentview;
		callback = imageloadcallback;
		imageView = imageview;
	}

	/**
	 * Opens the attachment through the content resolver at the provider URI for the view's account
	 * and attachment id, then decodes it. Any exception, or data the decoder cannot read, yields
	 * null, and the stream is closed either way.
	 */
	private Bitmap loadBitmap() {
		Bitmap bitmap = null;
		InputStream inputstream = null;
		try {
			android.content.ContentResolver contentresolver = attachmentView.context
					.getContentResolver();
			Uri uri = AttachmentProvider.getAttachmentUri(attachmentView.account,
					attachmentView.part.getAttachmentId());
			inputstream = contentresolver.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputstream);
		} catch (Exception ex) {
		} finally {
			if (inputstream != null)
				IOUtils.closeQuietly(inputstream);
		}

		return bitmap;
	}

	private void deliverResult(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		if (callback != null) {
			if (bitmap != null) {
				callback.showBitmap(imageView, bitmap);
			} else {
				callback.showPlaceholder(imageView);
			}
		}
	}

	protected final Object doInBackground(Object aobj[]) {
		return loadBitmap();
	}

	/**
	 * The raw AsyncTask type delivers the background result as Object, so it is cast back to the
	 * Bitmap that doInBackground returned.
	 */
	protected final void onPostExecute(Object result) {
		Bitmap obj = (Bitmap) result;
		super.onPostExecute(obj);
		if (callback != null) {
			if (obj != null)
				callback.showBitmap(imageView, obj);
			else
				callback.showPlaceholder(imageView);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		if (callback != null)
			callback.showLoading(imageView);
	}
}
