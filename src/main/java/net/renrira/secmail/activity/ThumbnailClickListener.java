/*
 * Toggles the selection of one thumbnail: a selected image goes back to its plain bitmap and
 * leaves the activity's selectedItems, while an unselected one switches to its selected-state
 * drawable and joins them. Either way the selection title is then refreshed with the new count.
 */
package net.renrira.secmail.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

import net.renrira.secmail.R;

final class ThumbnailClickListener implements View.OnClickListener
{
    final ThumbnailLoadTask task;

    /**
     * Image position, used as the index into the activity's thumbnail caches and into the task's
     * items list.
     */
    private final int position;

    ThumbnailClickListener(final ThumbnailLoadTask task, final int position)
    {
        this.task = task;
        this.position = position;
    }

    public final void onClick(final View view)
    {
        if (view.isSelected())
        {
            // The soft reference may have been cleared under memory pressure, so the bitmap is
            // decoded again and cached before use.
            if (((SoftReference) this.task.activity.thumbnailBitmaps.get(this.position)).get() == null)
            {
                this.task.activity.thumbnailBitmaps.set(this.position,
                        new SoftReference<Bitmap>(this.task.activity
                                .decodeSampledBitmapFromFileWithResize(((FileItem) this.task.items.get(this.position))
                                        .getPosition())));
            }

            ((ImageView) view).setImageBitmap((Bitmap) ((SoftReference) this.task.activity.thumbnailBitmaps.get(this.position)).get());

            view.setSelected(false);

            this.task.activity.selectedItems.remove(this.task.items.get(this.position));

            // The options menu is rebuilt only when the selection becomes empty here or reaches
            // one item below, the points where it switches between none and some.
            if (this.task.activity.selectedItems.size() <= 0)
            {
                this.task.activity.invalidateOptionsMenu();
            }
        }
        else
        {
            if (((SoftReference) this.task.activity.selectedThumbnails.get(this.position)).get() == null)
            {
                this.task.activity.selectedThumbnails.set(this.position,
                        new SoftReference<Drawable>(this.task.activity
                                .decodeSampledBitmapFromFileWithScaleAndResize(((FileItem) this.task.items.get(this.position))
                                        .getPosition())));
            }

            ((ImageView) view).setImageDrawable((Drawable) ((SoftReference) this.task.activity.selectedThumbnails.get(this.position)).get());

            view.setSelected(true);

            this.task.activity.selectedItems.add((FileItem) (this.task.items.get(this.position)));

            if (this.task.activity.selectedItems.size() == 1)
            {
                this.task.activity.invalidateOptionsMenu();
            }

            this.task.activity.refreshItem(this.position);
        }

        // Built from two string resources around the count; with three items selected, 3 sits
        // between the has_been_selected and item strings.
        this.task.activity.setSelectionTitle(this.task.activity.getResources().getString(R.string.has_been_selected)
                + this.task.activity.selectedItems.size() + this.task.activity.getResources().getString(R.string.item));
    }
}
