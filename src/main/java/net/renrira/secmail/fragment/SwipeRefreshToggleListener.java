package net.renrira.secmail.fragment;

import net.renrira.secmail.swipemenulistview.SwipeMenuListView;
import net.renrira.secmail.view.pulltorefresh.Mode;

/**
 * No pull to refresh while a row is swiped sideways.
 */
final class SwipeRefreshToggleListener implements SwipeMenuListView.OnSwipeListener {
    final ConversationListFragment fragment;

    SwipeRefreshToggleListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSwipeStart(int position) {
        fragment.pullToRefreshList.setMode(Mode.DISABLED);
    }

    @Override
    public final void onSwipeEnd(int position) {
        fragment.pullToRefreshList.setMode(Mode.PULL_FROM_START);
    }
}
