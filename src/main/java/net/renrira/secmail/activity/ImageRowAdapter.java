/*
 * Adapter that shows images three per row, with every row view inflated up front in the
 * constructor and appended to the activity's imageRows list. getView returns those prebuilt rows
 * by position and ignores convertView, so the rows on screen are the same views the thumbnail
 * tasks write into.
 */
package net.renrira.secmail.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

import net.renrira.secmail.R;

public final class ImageRowAdapter extends BaseAdapter
{
    final ImageBroswerActivityWithoutOOMWithCache activity;
    
    private Context context;
    
    private List items;

    public ImageRowAdapter(final ImageBroswerActivityWithoutOOMWithCache activity, final Context context,
            final List items)
    {
        this.activity = activity;
        this.context = context;
        this.items = items;

        // The row count is the item count divided by three, rounded up: 7 items give 7/3+1 = 3
        // rows, 6 items give 2, and no items give none.
        for (int i = 0; i < ((this.items.size() % 3 == 0) ? this.items.size() / 3 : this.items.size() / 3 + 1); i++)
        {
            LinearLayout imageRowView = (LinearLayout) View.inflate(this.context,
                    R.layout.image_broswer_image_row, null);

            // For the last row the layout is chosen by the remainder: 7 items leave 1, so the
            // one-image layout is used; 8 leave 2, so the two-image layout is used; a remainder of
            // 0 keeps the three-image layout.
            if (i + 1 == ((this.items.size() % 3 == 0) ? this.items.size() / 3 : this.items.size() / 3 + 1))
            {
                // The last row only holds the remaining images.
                if (this.items.size() % 3 == 0)
                {
                    imageRowView = (LinearLayout) View.inflate(this.context,
                            R.layout.image_broswer_image_row, null);
                }
                else if (this.items.size() % 3 == 1)
                {
                    imageRowView = (LinearLayout) View.inflate(this.context,
                            R.layout.image_broswer_image_row_with_one_imageview, null);
                }
                else
                {
                    imageRowView = (LinearLayout) View.inflate(this.context,
                            R.layout.image_broswer_image_row_with_two_imageview, null);
                }
            }

            this.activity.imageRows.add(imageRowView);
        }
    }

    public final int getCount()
    {
        return (this.items.size() % 3 == 0) ? this.items.size() / 3 : this.items.size() / 3 + 1;
    }

    public final Object getItem(final int position)
    {
        return this.items.get(position);
    }

    public final long getItemId(final int position)
    {
        return position;
    }

    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        return (View) this.activity.imageRows.get(position);
    }
}
