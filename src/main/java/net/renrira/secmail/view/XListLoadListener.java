/*
 * Hooks for a list to report a finished load and to request more items.
 */
package net.renrira.secmail.view;

public interface XListLoadListener
{

    public abstract void onLoadComplete();

    public abstract void onLoadMore();
}
