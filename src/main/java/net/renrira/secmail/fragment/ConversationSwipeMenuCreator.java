package net.renrira.secmail.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import net.renrira.secmail.swipemenulistview.SwipeMenu;
import net.renrira.secmail.swipemenulistview.SwipeMenuCreator;
import net.renrira.secmail.swipemenulistview.SwipeMenuItem;

/**
 * The swipe menu of a row: index 0 deletes the conversation, index 1 stars or unstars it.
 */
final class ConversationSwipeMenuCreator implements SwipeMenuCreator {
    final ConversationListFragment fragment;

    ConversationSwipeMenuCreator(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void create(SwipeMenu menu) {
        Context context = menu.getContext();
        int width = (int) (72 * context.getResources().getDisplayMetrics().density);

        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x39, 0x35)));
        deleteItem.setWidth(width);
        deleteItem.setTitle("删除");
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);

        SwipeMenuItem starItem = new SwipeMenuItem(context);
        starItem.setBackground(new ColorDrawable(Color.rgb(0xF5, 0xA6, 0x23)));
        starItem.setWidth(width);
        starItem.setTitle("星标");
        starItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(starItem);
    }
}
