package net.renrira.secmail.fragment;

import android.database.Cursor;

import java.util.Comparator;

/**
 * The order of getSortOrder() across the accounts' cursors: newest date first, then highest id.
 */
final class NewestFirstComparator implements Comparator<Cursor> {
    final ConversationListFragment fragment;

    NewestFirstComparator(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int compare(Cursor a, Cursor b) {
        int result = Long.compare(b.getLong(ConversationListFragment.COLUMN_DATE),
                a.getLong(ConversationListFragment.COLUMN_DATE));
        if (result == 0) {
            result = Long.compare(b.getLong(ConversationListFragment.COLUMN_ID),
                    a.getLong(ConversationListFragment.COLUMN_ID));
        }
        return result;
    }
}
