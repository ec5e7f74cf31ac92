package net.renrira.secmail.swipemenulistview;

/**
 * Fills the menu that a swipe reveals on a row.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
