package net.renrira.secmail.activity;

import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.renrira.secmail.view.ContactListView;

/**
 * The views, titles and tabIds lists are parallel: index i describes one page. titles and tabIds
 * must be assigned before use.
 */
final class ConversationPagerAdapter extends PagerAdapter {
    public static final int FIRST_TAB = 0;
    public static final int SECOND_TAB = 1;
    public List views;
    public List titles;
    public List tabIds;
    final ContactListCombinedActivity activity;

    public ConversationPagerAdapter(ContactListCombinedActivity activity, List views) {
        this.activity = activity;
        this.views = views;
    }

    /**
     * A cursor whose tab id is not in tabIds is ignored.
     */
    public void loadCursor(int tabId, Cursor cursor) {
        for (int i = 0; i < tabIds.size(); i++) {
            if (tabId == (Integer) tabIds.get(i)) {
                ((ContactListView) views.get(i)).setCursor(cursor);
                break;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are the same View instances each time. They are removed in destroyItem, so a view
        // is never attached twice.
        container.addView((View) views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
