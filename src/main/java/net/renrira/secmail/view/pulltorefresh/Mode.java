package net.renrira.secmail.view.pulltorefresh;

/**
 * Whether a PullToRefreshListView refreshes: PULL_FROM_START on a pull down from the top of the
 * list (and on setRefreshing()), DISABLED on neither.
 */
public enum Mode {
	DISABLED, PULL_FROM_START;

	final boolean permitsPullFromStart() {
		return this == PULL_FROM_START;
	}
}
