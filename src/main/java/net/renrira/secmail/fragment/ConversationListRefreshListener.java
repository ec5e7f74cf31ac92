package net.renrira.secmail.fragment;

import net.renrira.secmail.view.pulltorefresh.PullToRefreshListView;

/**
 * Pull to refresh: syncs the list, the new-mail count is shown when it ends.
 */
final class ConversationListRefreshListener implements PullToRefreshListView.OnRefreshListener {
    final ConversationListFragment fragment;

    ConversationListRefreshListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh(PullToRefreshListView view) {
        fragment.refreshRequested = true;
        fragment.lastRefreshTime = System.currentTimeMillis();
        fragment.loadMessages();
    }
}
