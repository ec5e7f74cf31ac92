/*
 * Loads one contact's photo off the main thread. doInBackground decodes the URI through the
 * owner's ContentResolver and scales it to the owner's size, falling back to an initial tile. It
 * rounds the corners and stores the result in the owner's cache. onPostExecute then hands the
 * bitmap to the callback on the main thread. View and callback are held weakly, so a pending task
 * does not keep them alive, and delivery is dropped once either is gone.
 */
package net.renrira.secmail.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import net.renrira.secmail.store.Address;
import net.renrira.secmail.helper.StringUtils;

final class PhotoLoadTask extends AsyncTask {
    private Uri photoUri = null;
    final ContactPhotoLoader owner;
    private final Address contact;
    private final WeakReference viewRef;
    private final WeakReference callbackRef;

    private PhotoLoadTask(ContactPhotoLoader service, Address contact, String photoUri,
                          View view, PhotoCallback callback) {
        this.owner = service;
        // Keeps its own Address instance as the cache key rather than the caller's object.
        this.contact = new Address(contact);
        this.viewRef = new WeakReference(view);
        this.callbackRef = new WeakReference(callback);
        // When StringUtils.isEmpty holds, photoUri stays null and loadBitmap goes straight to the
        // initial tile.
        if (!StringUtils.isEmpty(photoUri)) {
            this.photoUri = Uri.parse(photoUri);
        }
    }

    private Address getContact() {
        return this.contact;
    }

    private void deliverResult(Bitmap bitmap) {
        PhotoCallback callback = (PhotoCallback)this.callbackRef.get();
        View view = (View)this.viewRef.get();
        if (callback != null && view != null) {
            Address tag = this.contact;
            callback.onAvatarLoaded(bitmap);
        }

    }

    private Bitmap loadBitmap() {
        Bitmap result = null;
        if (this.photoUri != null) {
            InputStream stream = null;

            try {
                // A null stream and a FileNotFoundException both leave result null, so the initial
                // tile is used instead.
                stream = this.owner.resolver.openInputStream(this.photoUri);
                if (stream == null) {
                    result = null;
                } else {
                    try {
                        Bitmap source = BitmapFactory.decodeStream(stream);
                        if (source != null) {
                            // Forced to a square of owner.size, e.g. 105 px, whatever the photo's
                            // aspect; the decoded original is recycled unless the scaler returned
                            // it unchanged.
                            result = Bitmap.createScaledBitmap(source, this.owner.size, this.owner.size, true);
                            if (result != source) {
                                source.recycle();
                            }
                        }
                    } finally {
                        // Closes the stream whether or not decoding succeeded; an IOException on
                        // close is ignored.
                        try {
                            stream.close();
                        } catch (IOException ignored) {

                        }
                    }
                }
            } catch (FileNotFoundException e) {
                result = null;
            }
        }

        if (result == null) {
            result = this.owner.createAvatar(this.contact);
        }

        // Copies the photo or tile into a new bitmap with transparent corners; that copy is what
        // gets cached and returned.
        Bitmap rounded = ContactPhotoLoader.makeRounded(result);
        // the unrounded source is no longer needed once the rounded copy exists
        if (result != null && !result.isRecycled()) {
            result.recycle();
        }
        // Put only if absent, so a bitmap already cached for this contact stays; this one is still
        // delivered.
        if (this.owner.cache.get(this.contact) == null) {
            this.owner.cache.put(this.contact, rounded);
        }

        return rounded;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return this.loadBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the main thread with doInBackground's result and is skipped when the view or
        // callback has been collected.
        Bitmap bitmap = (Bitmap) result;
        PhotoCallback callback = (PhotoCallback)this.callbackRef.get();
        View view = (View)this.viewRef.get();
        if (callback != null && view != null) {
            Address tag = this.contact;
            callback.onAvatarLoaded(bitmap);
        }

    }
}
