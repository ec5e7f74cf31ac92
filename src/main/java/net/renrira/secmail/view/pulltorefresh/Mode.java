package net.renrira.secmail.view.pulltorefresh;

/**
 * Which pulls refresh a PullToRefreshListView; only a pull down from the top of the list is
 * drawn (PULL_FROM_START, BOTH), the other modes leave it to setRefreshing().
 */
public enum Mode {
	DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

	final boolean permitsPullFromStart() {
		return this == PULL_FROM_START || this == BOTH;
	}
}
