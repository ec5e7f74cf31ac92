/*
 * Tracks which rows of the image list are visible and starts thumbnail loading for them. The first
 * onScroll that reports visible rows starts one ThumbnailLoadTask for the initial screen. After
 * that, loading happens only when scrolling comes to rest: a ThumbnailLoadTask for the visible
 * rows and a LoadingPlaceholderTask that resets the rows outside them, both registered with the
 * activity.
 */
package net.renrira.secmail.activity;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

final class ImageListScrollListener implements AbsListView.OnScrollListener
{
    final ImageBroswerActivityWithoutOOMWithCache activity;

    private int firstVisibleItem;

    private int visibleItemCount;

    /**
     * Makes the initial load run once; a first onScroll with zero visible rows, as can happen
     * before layout, leaves it pending.
     */
    private boolean initialLoadPending;

    private final ArrayList items;

    ImageListScrollListener(final ImageBroswerActivityWithoutOOMWithCache activity, final ArrayList items)
    {
        this.activity = activity;
        this.items = items;
        this.initialLoadPending = true;
    }

    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount)
    {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.activity.firstVisibleRow = this.firstVisibleItem;
        this.activity.visibleRowCount = this.visibleItemCount;

        if (this.initialLoadPending && visibleItemCount != 0)
        {
            final ThumbnailLoadTask task = new ThumbnailLoadTask(this.activity);
            // Each call builds a new cached thread pool, so this task does not wait behind other
            // AsyncTasks on the default serial executor.
            task.executeOnExecutor(Executors.newCachedThreadPool(), firstVisibleItem, visibleItemCount,
                    this.items);

            this.initialLoadPending = false;
        }
    }

    public final void onScrollStateChanged(final AbsListView view, final int scrollState)
    {
        switch (scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Nothing is loaded while the list moves; the last values stored by onScroll are
                // used once it goes idle.
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                final ThumbnailLoadTask task = new ThumbnailLoadTask(this.activity);
                task.executeOnExecutor(Executors.newCachedThreadPool(), this.firstVisibleItem, this.visibleItemCount,
                        this.items);

                this.activity.thumbnailLoadTasks.add(task);

                // Load loading placeholders.
                final LoadingPlaceholderTask loadingPlaceholderTask = new LoadingPlaceholderTask(this.activity);
                loadingPlaceholderTask.executeOnExecutor(Executors.newCachedThreadPool(), this.firstVisibleItem,
                        this.visibleItemCount, this.items);
                
                this.activity.placeholderTasks.add(loadingPlaceholderTask);

                break;
        }
    }
}
