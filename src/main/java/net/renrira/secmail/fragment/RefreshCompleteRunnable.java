package net.renrira.secmail.fragment;

/**
 * Ends the refresh indicator, unless a newer refresh has started since it was posted.
 */
final class RefreshCompleteRunnable implements Runnable {
    final ConversationListFragment fragment;
    private final long refreshTime;

    RefreshCompleteRunnable(ConversationListFragment fragment, long refreshTime) {
        this.fragment = fragment;
        this.refreshTime = refreshTime;
    }

    @Override
    public final void run() {
        if (fragment.lastRefreshTime == refreshTime) {
            fragment.pullToRefreshList.onRefreshComplete();
        }
    }
}
