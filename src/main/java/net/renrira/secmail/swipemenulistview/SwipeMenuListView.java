package net.renrira.secmail.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.renrira.secmail.R;

/**
 * ListView whose rows slide left under the finger to show a menu of buttons (made by the
 * SwipeMenuCreator); one row is open at a time. Its first row is the search bar, hidden until
 * shown; row positions given to the listeners are adapter positions (the search bar excluded).
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private final int touchSlop;
	private final View searchBar;
	SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	private SwipeMenuLayout touchLayout;
	private SwipeMenuLayout openLayout;
	private boolean swiping;
	private float downX;
	private float downY;
	private float startOffset;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View header = LayoutInflater.from(context).inflate(R.layout.message_list_search_view, this, false);
		searchBar = header.findViewById(R.id.search_layout);
		searchBar.setVisibility(View.GONE);
		addHeaderView(header, null, false);
	}

	public final void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public final void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public final void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	public final boolean isSearchBarShown() {
		return searchBar.getVisibility() == View.VISIBLE;
	}

	public final void hideSearchBar() {
		searchBar.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(this, adapter));
	}

	/**
	 * A tap on a menu button; unless the listener keeps the menu open (true), the row closes.
	 */
	final void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
		boolean keepOpen = menuItemClickListener != null
				&& menuItemClickListener.onMenuItemClick(layout.position, menu, index);
		if (!keepOpen) {
			layout.close();
			if (openLayout == layout)
				openLayout = null;
		}
	}

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		touchLayout = null;
		int position = pointToPosition((int) downX, (int) downY);
		if (position != INVALID_POSITION) {
			View child = getChildAt(position - getFirstVisiblePosition());
			if (child instanceof SwipeMenuLayout)
				touchLayout = (SwipeMenuLayout) child;
		}
		if (openLayout != null && openLayout != touchLayout) {
			openLayout.close();
			openLayout = null;
		}
		startOffset = touchLayout != null ? touchLayout.getOffset() : 0;
	}

	/** A sideways move past the slop on a row with a menu starts the swipe, once; true when it did. */
	private boolean startsSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (swiping || touchLayout == null || !touchLayout.hasMenu() || dx <= touchSlop || dx <= dy)
			return false;
		swiping = true;
		if (swipeListener != null)
			swipeListener.onSwipeStart(touchLayout.position);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startsSwipe(ev))
				return true;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The down was taken by onInterceptTouchEvent, which the list runs for every down.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (startsSwipe(ev))
				cancelListTouch(ev);
			if (swiping) {
				touchLayout.setOffset(startOffset + ev.getX() - downX);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				if (touchLayout.getOffset() < -touchLayout.getMenuWidth() / 2F) {
					touchLayout.open();
					openLayout = touchLayout;
				} else {
					touchLayout.close();
					openLayout = null;
				}
				if (swipeListener != null)
					swipeListener.onSwipeEnd(touchLayout.position);
				cancelListTouch(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The list stops treating the gesture as a press or a scroll.
	 */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
}
