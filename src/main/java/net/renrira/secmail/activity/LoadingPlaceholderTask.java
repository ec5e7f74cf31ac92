/*
 * Puts the loading placeholder back on thumbnails in rows outside the visible range and marks them
 * as not loaded, so a later ThumbnailLoadTask sets them again. doInBackground only forwards the
 * first visible row and the visible row count to onProgressUpdate, where every view and state
 * change happens on the UI thread. Positions found in the activity's keptPositions are left
 * untouched.
 */
package net.renrira.secmail.activity;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.renrira.secmail.R;

public final class LoadingPlaceholderTask extends AsyncTask
{
    final ImageBroswerActivityWithoutOOMWithCache activity;

    public LoadingPlaceholderTask(final ImageBroswerActivityWithoutOOMWithCache activity)
    {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        // A task cancelled before it runs publishes nothing; onProgressUpdate checks again in case
        // cancellation comes after publishing.
        if (!this.isCancelled())
        {
            final int firstVisibleItem = (Integer) params[0];
            final int visibleItemCount = (Integer) params[1];

            this.publishProgress(firstVisibleItem, visibleItemCount);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(final Object... values)
    {
        super.onProgressUpdate(values);

        if (!this.isCancelled())
        {
            // Any IndexOutOfBoundsException, such as a position past the end of thumbnailLoaded,
            // is swallowed below and ends the pass, leaving later positions unchanged.
            try
            {
                final int firstVisibleItem = (Integer) values[0];
                // Rows from firstVisibleItem up to lastVisibleItem, exclusive, are kept; with a
                // first row of 4 and 3 visible rows, rows 0 to 3 and rows 7 onward are reset.
                final int lastVisibleItem = firstVisibleItem + (Integer) values[1];


                for (int i = 0; i < firstVisibleItem; i++)
                {

                    // Each row holds three images, so row i maps to image positions 3i, 3i+1 and
                    // 3i+2; row 2 covers positions 6, 7 and 8.
                    final LinearLayout imageRowView = (LinearLayout) this.activity.imageRows.get(i);
                    final ImageView leftItem = (ImageView) imageRowView.getChildAt(0);
                    final ImageView centerItem = (ImageView) imageRowView.getChildAt(1);
                    final ImageView rightItem = (ImageView) imageRowView.getChildAt(2);
                    if (!this.activity.keptPositions.contains(i * 3))
                    {
                        leftItem.setImageResource(R.drawable.picture_background_photo_loading);
                        // Clearing this flag makes ThumbnailLoadTask set the image again when the
                        // row is loaded next.
                        this.activity.thumbnailLoaded.set(i * 3, false);
                    }
                    if (!this.activity.keptPositions.contains(i * 3 + 1))
                    {
                        centerItem.setImageResource(R.drawable.picture_background_photo_loading);
                        this.activity.thumbnailLoaded.set(i * 3 + 1, false);
                    }
                    if (!this.activity.keptPositions.contains(i * 3 + 2))
                    {
                        rightItem.setImageResource(R.drawable.picture_background_photo_loading);
                        this.activity.thumbnailLoaded.set(i * 3 + 2, false);
                    }
                }

                // This loop runs to the end of imageRows and so can include the last row, whose
                // layout may have fewer than three image views; the center and right views are
                // null-checked because getChildAt returns null past the last child.
                for (int i = lastVisibleItem; i < this.activity.imageRows.size(); i++)
                {

                    final LinearLayout imageRowView = (LinearLayout) this.activity.imageRows.get(i);
                    final ImageView leftItem = (ImageView) imageRowView.getChildAt(0);
                    final ImageView centerItem = (ImageView) imageRowView.getChildAt(1);
                    final ImageView rightItem = (ImageView) imageRowView.getChildAt(2);
                    if (!this.activity.keptPositions.contains(i * 3))
                    {
                        leftItem.setImageResource(R.drawable.picture_background_photo_loading);
                        this.activity.thumbnailLoaded.set(i * 3, false);
                    }
                    if (!this.activity.keptPositions.contains(i * 3 + 1))
                    {
                        if (centerItem != null)
                        {
                            centerItem.setImageResource(R.drawable.picture_background_photo_loading);
                        }
                        this.activity.thumbnailLoaded.set(i * 3 + 1, false);
                    }
                    if (!this.activity.keptPositions.contains(i * 3 + 2))
                    {
                        if (rightItem != null)
                        {
                            rightItem.setImageResource(R.drawable.picture_background_photo_loading);
                        }
                        this.activity.thumbnailLoaded.set(i * 3 + 2, false);
                    }
                }
            }
            catch (final IndexOutOfBoundsException ioobe)
            {
            }
        }
    }
}
