/*
 * Click listener that starts the owning XListView's load-more on any click of the view it is
 * attached to.
 */
package net.renrira.secmail.view;

import android.view.View;

final class XListViewClickListener implements android.view.View.OnClickListener {

	final XListView listView;

	XListViewClickListener(XListView xlistview) {
		listView = xlistview;
	}

	public final void onClick(View view) {
		listView.startLoadMore();
	}
}
