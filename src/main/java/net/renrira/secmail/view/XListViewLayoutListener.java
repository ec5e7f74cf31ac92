/*
 * Copies the header content's laid-out height into the list's trigger height on the first global
 * layout pass.
 */
package net.renrira.secmail.view;

final class XListViewLayoutListener implements
		android.view.ViewTreeObserver.OnGlobalLayoutListener {

	final XListView listView;

	XListViewLayoutListener(XListView xlistview) {
		listView = xlistview;
	}

	public final void onGlobalLayout() {
		listView.headerTriggerHeight = listView.headerContent.getHeight();
		// Unregistering here makes the copy happen only once.
		listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
