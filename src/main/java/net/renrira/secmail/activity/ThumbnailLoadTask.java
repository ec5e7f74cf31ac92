/*
 * Loads thumbnails for the visible rows of the image list. doInBackground walks the rows in range,
 * records each row's image views, decodes a plain bitmap and a selected-state drawable for each
 * image into the activity's soft-reference caches, all indexed by image position, and publishes
 * each position. onProgressUpdate, on the UI thread, puts the matching image into a view not yet
 * marked loaded, attaches a ThumbnailClickListener and sets the loaded flag. The items list is
 * kept in a field so the click listeners can map positions to FileItems.
 */
package net.renrira.secmail.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class ThumbnailLoadTask extends AsyncTask
{
    final ImageBroswerActivityWithoutOOMWithCache activity;

    /**
     * Set from the third execute parameter in doInBackground and null until the task runs;
     * ThumbnailClickListener reads it through the task.
     */
    ArrayList items;

    public ThumbnailLoadTask(final ImageBroswerActivityWithoutOOMWithCache activity)
    {
        this.activity = activity;
    }

    @Override
    protected final void onCancelled()
    {
        super.onCancelled();
    }

    @SuppressLint("NewApi")
    @Override
    protected final void onCancelled(final Object result)
    {
        super.onCancelled(result);
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        // Parameters are the first visible row, the number of visible rows and the FileItem list,
        // as passed by ImageListScrollListener.
        final int firstVisibleItem = (Integer) params[0];
        final int visibleItemCount = (Integer) params[1];
        this.items = (ArrayList) params[2];
        int i = 0;

        // An index past the end of imageRows, items or the caches raises
        // IndexOutOfBoundsException, which is caught below and ends the load quietly.
        try
        {
            // Each pass handles row i, whose images sit at positions 3i, 3i+1 and 3i+2; with rows
            // 2 and 3 visible and 10 items, row 2 loads 6, 7 and 8 and row 3 loads only 9.
            for (i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++)
            {
                // Checked at the start of each row, so a row already begun is finished before the
                // task stops.
                if (this.isCancelled())
                {
                    break;
                }

                final LinearLayout row = (LinearLayout) this.activity.imageRows.get(i);
                final ImageView leftItem = (ImageView) row.getChildAt(0);
                final ImageView centerItem = (ImageView) row.getChildAt(1);
                final ImageView rightItem = (ImageView) row.getChildAt(2);

                // The view is recorded before publishing because onProgressUpdate looks it up by
                // the same position.
                this.activity.thumbnailViews.set(i * 3, leftItem);
                this.activity.thumbnailBitmaps.set(i * 3, new SoftReference(this.activity
                        .decodeSampledBitmapFromFileWithResize(((FileItem) this.items.get(i * 3)).getPosition())));
                this.activity.selectedThumbnails.set(i * 3, new SoftReference(this.activity
                        .decodeSampledBitmapFromFileWithScaleAndResize(((FileItem) this.items.get(i * 3)).getPosition())));
                this.publishProgress(i * 3);

                // Center and right images are loaded only when the item list reaches that
                // position, which covers a short last row.
                if (i * 3 + 1 < this.items.size())
                {
                    this.activity.thumbnailViews.set(i * 3 + 1, centerItem);
                    this.activity.thumbnailBitmaps.set(i * 3 + 1, new SoftReference(this.activity
                            .decodeSampledBitmapFromFileWithResize(((FileItem) this.items.get(i * 3 + 1)).getPosition())));
                    this.activity.selectedThumbnails.set(i * 3 + 1, new SoftReference(this.activity
                            .decodeSampledBitmapFromFileWithScaleAndResize(((FileItem) this.items.get(i * 3 + 1)).getPosition())));
                    this.publishProgress(i * 3 + 1);

                    this.activity.refreshItem(i * 3 + 1);

                    if (i * 3 + 2 < this.items.size())
                    {
                        this.activity.thumbnailViews.set(i * 3 + 2, rightItem);
                        this.activity.thumbnailBitmaps.set(i * 3 + 2,
                                new SoftReference<Bitmap>(this.activity
                                        .decodeSampledBitmapFromFileWithResize(((FileItem) this.items.get(i * 3 + 2))
                                                .getPosition())));
                        this.activity.selectedThumbnails.set(i * 3 + 2,
                                new SoftReference<Drawable>(this.activity
                                        .decodeSampledBitmapFromFileWithScaleAndResize(((FileItem) this.items.get(i * 3 + 2))
                                                .getPosition())));
                        this.publishProgress(i * 3 + 2);

                        this.activity.refreshItem(i * 3 + 2);
                    }
                }

                this.activity.refreshItem(i * 3);
            }
        }
        catch (final IndexOutOfBoundsException ioobe)
        {
        }

        return null;
    }

    @Override
    protected final void onProgressUpdate(final Object... values)
    {
        super.onProgressUpdate(values);

        if (!this.isCancelled())
        {
            try
            {
                final int index = (Integer) values[0];
                final ImageView thumbnail = (ImageView) this.activity.thumbnailViews.get(index);
                // The view is hidden only when more than one value is published; this task's own
                // publishProgress calls send a single position.
                if (values.length > 1)
                {
                    thumbnail.setVisibility(View.INVISIBLE);
                }
                else
                {
                    thumbnail.setVisibility(View.VISIBLE);

                    // Views already marked loaded keep their image; LoadingPlaceholderTask clears
                    // the flag for rows it resets.
                    if (!(Boolean) this.activity.thumbnailLoaded.get(index))
                    {
                        // Selected items show the selected-state drawable and keep the view
                        // selected, so ThumbnailClickListener treats the next click as
                        // deselecting.
                        if (this.activity.selectedItems.contains(this.items.get(index)))
                        {
                            if (((SoftReference) this.activity.selectedThumbnails.get(index)).get() == null)
                            {
                                this.activity.selectedThumbnails.set(index, new SoftReference(this.activity
                                        .decodeSampledBitmapFromFileWithScaleAndResize(((FileItem) this.items.get(index))
                                                .getPosition())));
                            }

                            thumbnail.setImageDrawable((Drawable) ((SoftReference) this.activity.selectedThumbnails.get(index)).get());

                            thumbnail.setSelected(true);
                        }
                        else
                        {
                            // A cleared soft reference is refilled by decoding again before the
                            // bitmap is shown.
                            if (((SoftReference) this.activity.thumbnailBitmaps.get(index)).get() == null)
                            {
                                this.activity.thumbnailBitmaps.set(index, new SoftReference(this.activity
                                        .decodeSampledBitmapFromFileWithResize(((FileItem) this.items.get(index))
                                                .getPosition())));
                            }

                            thumbnail.setImageBitmap((Bitmap) ((SoftReference) this.activity.thumbnailBitmaps.get(index)).get());
                        }

                        thumbnail.setOnClickListener(new ThumbnailClickListener(this, index));

                        this.activity.thumbnailLoaded.set(index, true);
                    }
                }
            }
            catch (final IndexOutOfBoundsException ioobe)
            {
            }
        }
    }
}
