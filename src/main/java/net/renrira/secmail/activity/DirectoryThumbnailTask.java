/*
 * Builds a framed cover for each directory in the activity's directory-to-images map on a
 * background thread and hands each cover to the UI thread, which fills the next directory slot.
 * doInBackground publishes one (drawable, directory, image list) triple per map entry in iteration
 * order; onProgressUpdate writes it into the views at the running index and then advances it, so
 * the n-th published entry lands in the n-th slot. Once every entry is published, the activity is
 * told through onDirectoryViewCompleted.
 */
package net.renrira.secmail.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import net.renrira.secmail.R;

public final class DirectoryThumbnailTask extends AsyncTask
{
    final ImageBroswerActivityWithoutOOMWithCache activity;

    /**
     * Next directory slot to fill; it is changed only in onProgressUpdate, which runs on the UI
     * thread.
     */
    private int index;

    public DirectoryThumbnailTask(final ImageBroswerActivityWithoutOOMWithCache activity)
    {
        this.activity = activity;
        this.index = 0;
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        for (final Map.Entry<File, ArrayList> entry : ((Map<File, ArrayList>) this.activity.directoryImages).entrySet())
        {
            final File file = entry.getKey();
            final ArrayList value = entry.getValue();

            // The first image of the directory is used as its cover.
            final int itemPosition = ((FileItem) value.get(0)).getPosition();

            // The cover is decoded from the first item's position, so each directory list must
            // hold at least one FileItem or the get above throws.
            final Bitmap directoryImage = this.activity.decodeSampledBitmapFromFileWithResize(itemPosition);
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // Keeps the border at the resource's own pixel size instead of scaling it for screen
            // density.
            opts.inScaled = false;
            final Bitmap borderBitmap = BitmapFactory.decodeResource(this.activity.getResources(),
                    R.drawable.picture_background_dir_border, opts);

            // Layer 0, the border, is drawn first and layer 1, the cover image, is drawn on top of
            // it.
            final Drawable[] layers = new Drawable[2];
            layers[1] = new BitmapDrawable(this.activity.getResources(), directoryImage);
            layers[0] = new BitmapDrawable(this.activity.getResources(), borderBitmap);

            final LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            // Insetting only the cover by dirPadding leaves the border showing as a frame; with a
            // padding of 8, the image starts 8 pixels inside each edge.
            layerDrawable.setLayerInset(1, this.activity.dirPadding, this.activity.dirPadding,
                    this.activity.dirPadding, this.activity.dirPadding);

            this.publishProgress(layerDrawable, file, value);
        }

        return true;
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        super.onPostExecute(result);

        this.activity.onDirectoryViewCompleted();
    }

    @Override
    protected final synchronized void onProgressUpdate(final Object... values)
    {
        super.onProgressUpdate(values);

        final LayerDrawable layerDrawable = (LayerDrawable) values[0];
        ((ImageView) this.activity.directoryImageViews.get(this.index)).setImageDrawable(layerDrawable);
        if (this.activity.directoryNameViews.size() > this.index)
        {
            if (this.activity.directoryNameViews.get(this.index) != null)
            {
                final String fileName = ((File) values[1]).getName();
                ((TextView) this.activity.directoryNameViews.get(this.index)).setText(fileName);
            }
        }
        
        final String fileName = ((File) values[1]).getName();
        ((TextView) this.activity.directoryNameViews.get(this.index)).setText(fileName);

        ((ImageView) this.activity.directoryImageViews.get(this.index)).setOnClickListener(new DirectoryItemClickListener(this, values));

        // Advances only after this slot's views and click listener are set, which keeps slots in
        // the same order as doInBackground's publishes.
        this.index++;
    }
}
