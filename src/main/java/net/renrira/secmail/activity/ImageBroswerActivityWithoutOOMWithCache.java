package net.renrira.secmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.renrira.secmail.R;

/**
 * Picks pictures of the external storage to attach: first the folders holding pictures, two per
 * row with a cover, then the pictures of one folder, three per row. Thumbnails are decoded
 * downsampled for the visible rows only and kept behind soft references. "done" hands the chosen
 * paths back (MessageCompose.EXTRA_FILE_PATHS).
 */
public class ImageBroswerActivityWithoutOOMWithCache extends Activity
{
    private static final int MAX_DEPTH = 6;

    private static final Set IMAGE_EXTENSIONS = new ImageExtensionSet();

    /** every picture found; a FileItem's position indexes it */
    private final List<File> images = new ArrayList<File>();

    final Map<File, ArrayList> directoryImages = new LinkedHashMap<File, ArrayList>();

    int dirPadding;

    final List<ImageView> directoryImageViews = new ArrayList<ImageView>();

    final List<TextView> directoryNameViews = new ArrayList<TextView>();

    boolean showingDirectories = true;

    ArrayList currentImages;

    final List<LinearLayout> imageRows = new ArrayList<LinearLayout>();

    /** positions whose thumbnail the placeholder task leaves in place (the chosen ones) */
    final Collection<Integer> keptPositions = Collections.synchronizedSet(new HashSet<Integer>());

    final List<Boolean> thumbnailLoaded = new ArrayList<Boolean>();

    final List<ImageView> thumbnailViews = new ArrayList<ImageView>();

    final List<SoftReference<Bitmap>> thumbnailBitmaps = new ArrayList<SoftReference<Bitmap>>();

    final List<SoftReference<Drawable>> selectedThumbnails = new ArrayList<SoftReference<Drawable>>();

    final Collection<FileItem> selectedItems = Collections.synchronizedList(new ArrayList<FileItem>());

    final List thumbnailLoadTasks = new ArrayList();

    final List placeholderTasks = new ArrayList();

    int firstVisibleRow;

    int visibleRowCount;

    private View directoryView;

    private ListView imageList;

    private int thumbnailSize;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.image_broswer_activity_no_oom);
        this.directoryView = this.findViewById(R.id.image_broswer_scroll_view);
        this.imageList = (ListView) this.findViewById(R.id.image_broswer_list_view);
        final float density = this.getResources().getDisplayMetrics().density;
        this.dirPadding = (int) (4 * density);
        this.thumbnailSize = Math.max(1, this.getResources().getDisplayMetrics().widthPixels / 3);
        final File root = FileBroswerActivity.openStorage(this);
        if (root == null)
        {
            this.finish();
            return;
        }
        this.findImages(root, 0);
        this.showDirectories();
        new DirectoryThumbnailTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void findImages(final File directory, final int depth)
    {
        final File[] files = directory.listFiles();
        if (files == null)
        {
            return;
        }
        ArrayList items = null;
        for (final File file : files)
        {
            if (file.isHidden())
            {
                continue;
            }
            if (file.isDirectory())
            {
                if (depth < MAX_DEPTH)
                {
                    this.findImages(file, depth + 1);
                }
                continue;
            }
            final int dot = file.getName().lastIndexOf('.');
            if (dot > 0 && IMAGE_EXTENSIONS.contains(file.getName().substring(dot + 1).toLowerCase(Locale.US)))
            {
                if (items == null)
                {
                    items = new ArrayList();
                    this.directoryImages.put(directory, items);
                }
                items.add(new FileItem(file, this.images.size()));
                this.images.add(file);
            }
        }
    }

    /**
     * The folder rows, two folders each; their covers and names are filled by
     * DirectoryThumbnailTask in the same order.
     */
    private void showDirectories()
    {
        final LinearLayout list = (LinearLayout) this.findViewById(R.id.image_broswer_list);
        final int count = this.directoryImages.size();
        for (int i = 0; i < count; i += 2)
        {
            final View row = this.getLayoutInflater().inflate(R.layout.image_broswer_dir_row, list, false);
            this.directoryImageViews.add((ImageView) row.findViewById(R.id.image_broswer_dir_list_row_iv1));
            this.directoryNameViews.add((TextView) row.findViewById(R.id.image_broswer_dir_list_row_name1));
            final ImageView second = (ImageView) row.findViewById(R.id.image_broswer_dir_list_row_iv2);
            if (i + 1 < count)
            {
                this.directoryImageViews.add(second);
                this.directoryNameViews.add((TextView) row.findViewById(R.id.image_broswer_dir_list_row_name2));
            }
            else
            {
                ((View) second.getParent()).setVisibility(View.INVISIBLE);
            }
            list.addView(row);
        }
        this.setSelectionTitle(this.getString(R.string.has_been_selected_zero_item));
    }

    /**
     * Shows the pictures of one folder.
     */
    void goToDirectory(final ArrayList items)
    {
        this.cancelTasks();
        this.currentImages = items;
        this.showingDirectories = false;
        this.imageRows.clear();
        this.keptPositions.clear();
        this.thumbnailLoaded.clear();
        this.thumbnailViews.clear();
        this.thumbnailBitmaps.clear();
        this.selectedThumbnails.clear();
        for (int i = 0; i < items.size(); i++)
        {
            this.thumbnailLoaded.add(false);
            this.thumbnailViews.add(null);
            this.thumbnailBitmaps.add(new SoftReference<Bitmap>(null));
            this.selectedThumbnails.add(new SoftReference<Drawable>(null));
        }
        this.imageList.setAdapter(new ImageRowAdapter(this, this, items));
        this.imageList.setOnScrollListener(new ImageListScrollListener(this, items));
        this.directoryView.setVisibility(View.GONE);
        this.imageList.setVisibility(View.VISIBLE);
    }

    void onDirectoryClicked()
    {
        this.setSelectionTitle(this.selectedItems.isEmpty() ? this.getString(R.string.has_been_selected_zero_item)
                : this.getString(R.string.has_been_selected) + this.selectedItems.size() + this.getString(R.string.item));
        this.invalidateOptionsMenu();
    }

    /**
     * Every folder has its cover.
     */
    void onDirectoryViewCompleted()
    {
        this.directoryView.invalidate();
    }

    /**
     * A chosen picture keeps its thumbnail when it scrolls out of sight; others go back to the
     * loading image. Called from the loading thread too.
     */
    void refreshItem(final int position)
    {
        if (position < this.currentImages.size() && this.selectedItems.contains(this.currentImages.get(position)))
        {
            this.keptPositions.add(position);
        }
        else
        {
            this.keptPositions.remove(position);
        }
    }

    void setSelectionTitle(final String title)
    {
        this.setTitle(title);
    }

    /**
     * The picture at this position, downsampled and cropped to a thumbnail; null when it can't be
     * decoded.
     */
    Bitmap decodeSampledBitmapFromFileWithResize(final int position)
    {
        final String path = this.images.get(position).getPath();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= this.thumbnailSize && options.outHeight / (sample * 2) >= this.thumbnailSize)
        {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
        {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, this.thumbnailSize, this.thumbnailSize);
    }

    /**
     * The chosen look of the thumbnail: smaller, inside a frame of the theme's colour.
     */
    Drawable decodeSampledBitmapFromFileWithScaleAndResize(final int position)
    {
        final Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(this.getResources().getColor(R.color.colorPrimary));
        layers[1] = new BitmapDrawable(this.getResources(), this.decodeSampledBitmapFromFileWithResize(position));
        final LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setLayerInset(1, this.dirPadding, this.dirPadding, this.dirPadding, this.dirPadding);
        return drawable;
    }

    private void cancelTasks()
    {
        for (final Object task : this.thumbnailLoadTasks)
        {
            ((AsyncTask) task).cancel(true);
        }
        for (final Object task : this.placeholderTasks)
        {
            ((AsyncTask) task).cancel(true);
        }
        this.thumbnailLoadTasks.clear();
        this.placeholderTasks.clear();
    }

    @Override
    public void onBackPressed()
    {
        if (!this.showingDirectories)
        {
            this.cancelTasks();
            this.showingDirectories = true;
            this.imageList.setVisibility(View.GONE);
            this.directoryView.setVisibility(View.VISIBLE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        this.cancelTasks();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.contact_list_combined, menu);
        menu.findItem(R.id.action_done).setVisible(!this.selectedItems.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.action_done)
        {
            final ArrayList<String> paths = new ArrayList<String>();
            synchronized (this.selectedItems)
            {
                for (final FileItem selected : this.selectedItems)
                {
                    paths.add(selected.getFile().getPath());
                }
            }
            final Intent result = new Intent();
            result.putStringArrayListExtra(MessageCompose.EXTRA_FILE_PATHS, paths);
            this.setResult(RESULT_OK, result);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
