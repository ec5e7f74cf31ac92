package net.renrira.secmail.fragment;

import net.renrira.secmail.swipemenulistview.SwipeMenu;
import net.renrira.secmail.swipemenulistview.SwipeMenuListView;

/**
 * A tap in the swipe menu of the row at position (an adapter position).
 */
final class SwipeMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    final ConversationListFragment fragment;

    SwipeMenuItemClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                fragment.deleteMessage(position);
                break;
            case 1:
                fragment.toggleFlag(position);
                break;
            default:
                break;
        }
        // false closes the menu
        return false;
    }
}
