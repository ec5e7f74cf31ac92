/*
 * A scroll listener with an extra onScrollUpdate hook beyond the standard AbsListView callbacks.
 */
package net.renrira.secmail.view;

public interface XListScrollListener
	extends android.widget.AbsListView.OnScrollListener {

	public abstract void onScrollUpdate();
}
