package net.renrira.secmail.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.renrira.secmail.R;
import net.renrira.secmail.view.ToastHelper;

/**
 * Picks files of the external storage to attach: folders open on a click, a file row toggles its
 * check box, "done" hands the checked paths back (MessageCompose.EXTRA_FILE_PATHS).
 */
public class FileBroswerActivity extends ListActivity implements CompoundButton.OnCheckedChangeListener
{
    private static final Set IMAGE_EXTENSIONS = new ImageExtensionSet();
    private static final Set WORD_EXTENSIONS = new WordExtensionSet();
    private static final Set EXCEL_EXTENSIONS = new ExcelExtensionSet();
    private static final Set POWERPOINT_EXTENSIONS = new PowerPointExtensionSet();
    private static final Set TEXT_EXTENSIONS = new TextExtensionSet();
    private static final Set HTML_EXTENSIONS = new HtmlExtensionSet();
    private static final Set ARCHIVE_EXTENSIONS = new ArchiveExtensionSet();

    private File root;

    private File current;

    /** the rows: null first (back to the parent) below the root, then folders, then files */
    private final List<File> entries = new ArrayList<File>();

    private final ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * The icon of a file by its extension.
     */
    static int getFileIcon(final String name)
    {
        final int dot = name == null ? -1 : name.lastIndexOf('.');
        final String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        if (IMAGE_EXTENSIONS.contains(extension))
        {
            return R.drawable.attach_image;
        }
        if (WORD_EXTENSIONS.contains(extension))
        {
            return R.drawable.attach_word;
        }
        if (EXCEL_EXTENSIONS.contains(extension))
        {
            return R.drawable.attach_xls;
        }
        if (POWERPOINT_EXTENSIONS.contains(extension))
        {
            return R.drawable.attach_ppt;
        }
        if (TEXT_EXTENSIONS.contains(extension))
        {
            return R.drawable.attach_txt;
        }
        if (HTML_EXTENSIONS.contains(extension))
        {
            return R.drawable.attach_html;
        }
        if (ARCHIVE_EXTENSIONS.contains(extension))
        {
            return R.drawable.attach_compress;
        }
        return R.drawable.attach_default;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.file_broswer);
        this.root = openStorage(this);
        if (this.root == null)
        {
            this.finish();
            return;
        }
        this.showDirectory(this.root);
    }

    /**
     * The external storage to browse, or null after a toast telling it is not mounted or not
     * readable (the caller then finishes).
     */
    static File openStorage(final Activity activity)
    {
        final File root = Environment.getExternalStorageDirectory();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            ToastHelper.getInstance(activity).showShortResource(R.string.no_SDCard);
            return null;
        }
        if (!root.canRead())
        {
            ToastHelper.getInstance(activity).showShortResource(R.string.no_permissions);
            return null;
        }
        return root;
    }

    private void showDirectory(final File directory)
    {
        this.current = directory;
        this.setTitle(directory.equals(this.root) ? "/" : directory.getName());
        this.entries.clear();
        if (!directory.equals(this.root))
        {
            this.entries.add(null);
        }
        final File[] files = directory.listFiles();
        if (files != null)
        {
            Arrays.sort(files, new Comparator<File>()
            {
                public int compare(final File a, final File b)
                {
                    if (a.isDirectory() != b.isDirectory())
                    {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (final File file : files)
            {
                if (!file.isHidden())
                {
                    this.entries.add(file);
                }
            }
        }
        this.setListAdapter(new FileListAdapter());
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id)
    {
        final File file = this.entries.get(position);
        if (file == null)
        {
            this.showDirectory(this.current.getParentFile());
        }
        else if (file.isDirectory())
        {
            this.showDirectory(file);
        }
    }

    @Override
    public void onBackPressed()
    {
        if (this.current != null && !this.current.equals(this.root))
        {
            this.showDirectory(this.current.getParentFile());
        }
        else
        {
            super.onBackPressed();
        }
    }

    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        final String path = (String) buttonView.getTag();
        if (isChecked && !this.selectedPaths.contains(path))
        {
            this.selectedPaths.add(path);
        }
        else if (!isChecked)
        {
            this.selectedPaths.remove(path);
        }
        this.setTitle(this.getString(R.string.has_been_selected) + this.selectedPaths.size()
                + this.getString(R.string.item));
        this.invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.contact_list_combined, menu);
        menu.findItem(R.id.action_done).setVisible(!this.selectedPaths.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.action_done)
        {
            final Intent result = new Intent();
            result.putStringArrayListExtra(MessageCompose.EXTRA_FILE_PATHS, this.selectedPaths);
            this.setResult(RESULT_OK, result);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows of the current folder: back, folder and file rows.
     */
    private final class FileListAdapter extends BaseAdapter
    {
        public int getCount()
        {
            return FileBroswerActivity.this.entries.size();
        }

        public Object getItem(final int position)
        {
            return FileBroswerActivity.this.entries.get(position);
        }

        public long getItemId(final int position)
        {
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            return 3;
        }

        @Override
        public int getItemViewType(final int position)
        {
            final File file = FileBroswerActivity.this.entries.get(position);
            return file == null ? 0 : file.isDirectory() ? 1 : 2;
        }

        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            final File file = FileBroswerActivity.this.entries.get(position);
            final int type = this.getItemViewType(position);
            View row = convertView;
            if (row == null)
            {
                final int layout = type == 0 ? R.layout.file_broswer_return_item
                        : type == 1 ? R.layout.file_broswer_dir_item : R.layout.file_broswer_file_item;
                row = FileBroswerActivity.this.getLayoutInflater().inflate(layout, parent, false);
            }
            if (type == 1)
            {
                ((TextView) row.findViewById(R.id.file_broswer_dir_name)).setText(file.getName());
            }
            else if (type == 2)
            {
                ((ImageView) row.findViewById(R.id.file_broswer_file_item_type)).setImageResource(getFileIcon(file.getName()));
                ((TextView) row.findViewById(R.id.file_broswer_file_item_name)).setText(file.getName());
                final CheckBox checkBox = (CheckBox) row.findViewById(R.id.file_broswer_file_item_checkbox);
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setTag(file.getPath());
                checkBox.setChecked(FileBroswerActivity.this.selectedPaths.contains(file.getPath()));
                checkBox.setOnCheckedChangeListener(FileBroswerActivity.this);
                row.setOnClickListener(new FileCheckBoxToggleListener(FileBroswerActivity.this, checkBox));
            }
            return row;
        }
    }
}
