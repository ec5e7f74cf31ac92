/*
 * ListView with a header that the user drags down and a footer whose bottom margin grows when
 * dragging up at the end. onTouchEvent turns each move into a height or margin change of finger
 * distance divided by 1.8. It switches the header or footer between normal and ready against
 * trigger thresholds. On release it may enter the refreshing or loading state, then animates back
 * with one shared Scroller. computeScroll drives that animation, and scrollTarget picks whether
 * the header height or the footer margin follows it.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.renrira.secmail.R;

/**
 * 带下拉刷新和加载更多的 ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Values of scrollTarget. They tell computeScroll whether the scroller drives the header
	 * height or the footer bottom margin.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	/**
	 * Footer bottom margin, in pixels, that must be exceeded to be ready or to start loading on
	 * release: 51 qualifies, 50 does not.
	 */
	private static final int FOOTER_TRIGGER_OFFSET = 50;
	/**
	 * Finger travel is divided by this, so a 90 px drag changes the header height or footer margin
	 * by 50 px.
	 */
	private static final float DRAG_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 400; // scroll back duration

	/**
	 * enable or disable pull down refresh feature.
	 */
	private boolean pullRefreshEnabled = true;

	/**
	 * enable or disable pull up load more feature.
	 */
	private boolean pullLoadEnabled;

	/**
	 * -1 means no gesture is being tracked. onTouchEvent sets it back to -1 on any action other
	 * than down or move.
	 */
	private float lastY = -1; // save event y

	/**
	 * Shared by header and footer; starting a new scroll-back replaces whichever animation is
	 * running.
	 */
	private Scroller scroller; // used for scroll back

	/**
	 * setOnScrollListener stores the caller's listener here while this view stays the list's own
	 * listener. onScroll and onScrollStateChanged forward to it.
	 */
	private OnScrollListener scrollListener; // user's scroll listener

	/**
	 * refresh and load more listener.
	 */
	private XListLoadListener refreshListener;

	private XListViewHeader header;
	/**
	 * header content view.
	 */
	RelativeLayout headerContent;
	/**
	 * it's for last update time hint.
	 */
	private TextView headerTime;
	/**
	 * Header height that must be exceeded to be ready or to start refreshing. It is
	 * package-visible and never assigned in this class, so while it stays 0 any visible header
	 * counts as past it.
	 */
	int headerTriggerHeight;
	/**
	 * Created in initView but added to the list only on the first setAdapter.
	 */
	private XListViewFooter footer;

	/**
	 * to mark whether the list is refreshing or not.
	 */
	private boolean refreshing = false;

	/**
	 * to mark whether the list is loading more or not.
	 */
	private boolean loading;

	/**
	 * whether the footer has been added.
	 */
	private boolean footerAdded;

	/**
	 * total list items count
	 */
	private int totalItemCount;

	/**
	 * which view the scroller scrolls back: header or footer.
	 */
	private int scrollTarget;
	/**
	 * Set and cleared within one setRefreshing call.
	 */
	private boolean refreshRequested;

	/**
	 * Every constructor ends in initView, which builds the header, the footer and the scroller.
	 */
	private XListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * enable or disable load more feature.
	 * 
	 * @param enable
	 */
	private void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			// Disabling collapses the footer content to zero height and removes its click
			// listener.
			footer.hideContent();
			footer.setOnClickListener(null);
		} else {
			// Enabling clears loading, so a load left running does not block the next pull, and
			// makes the footer clickable.
			loading = false;
			footer.showContent();
			footer.setState(XListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new XListViewClickListener(this));
		}
	}

	/**
	 * enable or disable pull refresh feature.
	 * 
	 * @param enable
	 */
	private void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			// INVISIBLE keeps the header content taking layout space while hidden.
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * callback function of refresh.
	 * 
	 * @param l
	 */
	private void setRefreshListener(XListLoadListener l) {
		refreshListener = l;
	}

	/**
	 * stop refresh, reset header view.
	 */
	private void stopRefresh() {
		// Acts only during a refresh. Because refreshing is cleared first, resetHeader animates
		// the header from its current height back to 0.
		if (refreshing) {
			refreshing = false;
			resetHeader();
		}
	}

	/**
	 * 停止加载更多.
	 */
	private void stopLoadMore() {
		// Returns the footer to its normal hint without touching its margin.
		if (loading) {
			loading = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * set last refresh header time.
	 * 
	 * @param time
	 */
	private void setHeaderTime(String time) {
		headerTime.setText(time);
	}

	/**
	 * set list view's real scroll listener.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Not passed to super, so this view keeps receiving the list's scroll events and forwards
		// them to l.
		scrollListener = l;
	}

	/**
	 * when adapter is set, should add the footer to the list's end.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure the footer is only added once.
		if (!footerAdded) {
			footerAdded = true;
			// The footer is added before super.setAdapter, so the list wraps the adapter with it.
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	/**
	 * true opens the header to the content's measured height in the refreshing state, but only
	 * when pull refresh is enabled. false has no effect.
	 */
	private void setRefreshing(boolean refresh) {
		refreshRequested = refresh;
		if (refreshRequested) {
			if (pullRefreshEnabled) {
				refreshing = true;
				headerContent.setVisibility(View.VISIBLE);
				header.setVisibleHeight(headerContent.getMeasuredHeight());
				header.setState(XListViewHeader.STATE_REFRESHING);
				if (refreshListener != null) {
					XListLoadListener listener = refreshListener;
					// The time text is set only when a listener is registered, using the default
					// locale's date-time format.
					setHeaderTime(SimpleDateFormat
						.getDateTimeInstance()
						.format(new Date()));
				}
			}
			refreshRequested = false;
		}
	}

	/**
	 * Measures child before layout so its measured height can be read. Missing params default to
	 * match-parent width and wrap-content height. A positive p.height gives an exact height spec;
	 * anything else, such as wrap-content, gives an unspecified spec so the view reports its
	 * natural height.
	 */
	private static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 means unspecified with size 0. A fixed p.width therefore becomes an
		// exact width, and match-parent or wrap-content become an unspecified one.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec = height > 0 ? MeasureSpec.makeMeasureSpec(
			height,
			MeasureSpec.EXACTLY)
			: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void initView(Context context) {
		// init list view attributes
		scroller = new Scroller(context, new DecelerateInterpolator());
		// super is used because this class's override only stores a caller's listener instead of
		// registering it.
		super.setOnScrollListener(this);

		// init header view
		header = new XListViewHeader(context);
		headerContent = (RelativeLayout)header
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView)header.findViewById(R.id.xlistview_header_time);
		// The header is added at once; the footer waits for setAdapter.
		addHeaderView(header);

		// init footer view
		footer = new XListViewFooter(context);

		// init header height
		header.getViewTreeObserver()
			.addOnGlobalLayoutListener(new XListViewLayoutListener(this));

		// Measures the header content up front so its measured height, which setRefreshing uses,
		// has a value before the first layout.
		measureView(headerContent);
	}

	/**
	 * Adds delta to the header height and, unless refreshing, sets ready or normal against
	 * headerTriggerHeight. setSelection(0) keeps the list at its first row while the header grows.
	 */
	private void updateHeaderHeight(float delta) {
		header.setVisibleHeight((int)delta + header.getVisibleHeight());
		if (pullRefreshEnabled && !refreshing) {
			if (header.getVisibleHeight() > headerTriggerHeight) {
				header.setState(XListViewHeader.STATE_READY);
			} else {
				header.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	/**
	 * Adds delta to the footer margin. For example, 40 + 15 = 55 exceeds 50 and turns the footer
	 * ready, unless loading. setBottomMargin ignores a negative result, leaving the old margin.
	 */
	private void updateFooterHeight(float delta) {
		int bottomMargin = footer.getBottomMargin() + (int)delta;
		if (pullLoadEnabled && !loading) {
			if (bottomMargin > FOOTER_TRIGGER_OFFSET) {
				footer.setState(XListViewFooter.STATE_READY);
			} else {
				footer.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		footer.setBottomMargin(bottomMargin);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs. Each frame copies the
		// scroller's y into the target chosen by scrollTarget, and postInvalidate schedules the
		// next frame.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == SCROLL_BACK_HEADER) {
				header.setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollChanged();
		}
		super.computeScroll();
	}

	private void notifyScrollChanged() {
		if (scrollListener instanceof XListScrollListener) {
			OnScrollListener xScrollListener = scrollListener;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {
		// Kept for onTouchEvent, which checks whether the last visible position is totalItemCount
		// - 1 before letting the footer be dragged.
		this.totalItemCount = totalItemCount;
		// send to user's listener
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// If an event arrives after a reset without a down first, it takes its own y, giving a
		// zero delta.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw y is measured on the screen, not relative to this view.
				final float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// Header branch: the list is at its top and the header is already open or the
				// finger moves down. For example, a 36 px downward move adds 20 px to the header
				// height.
				if (getFirstVisiblePosition() == 0
					&& (header.getVisibleHeight() > 0 || deltaY > 0)) {
					float distance = deltaY / DRAG_RATIO;
					header.setVisibleHeight((int)distance
						+ header.getVisibleHeight());
					if (pullRefreshEnabled && !refreshing) {
						if (header.getVisibleHeight() > headerTriggerHeight) {
							header.setState(XListViewHeader.STATE_READY);
						} else {
							header.setState(XListViewHeader.STATE_NORMAL);
						}
					}
					setSelection(0);
					notifyScrollChanged();
				} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
					// Footer branch: at the last item, with the margin already positive or the
					// finger moving up. Moving up makes deltaY negative, so -deltaY grows the
					// margin. From margin 40, a -27 px move adds 15 and reaches 55, past the 50 px
					// trigger.
					float distance = (-deltaY) / DRAG_RATIO;
					int bottomMargin = footer.getBottomMargin()
						+ (int)distance;
					if (pullLoadEnabled && !loading) {
						if (bottomMargin > FOOTER_TRIGGER_OFFSET) {
							footer.setState(XListViewFooter.STATE_READY);
						} else {
							footer.setState(XListViewFooter.STATE_NORMAL);
						}
					}
					// A negative result is ignored. For example, margin 5 with deltaY +18 gives
					// -5, and the margin stays at 5.
					footer.setBottomMargin(bottomMargin);
				}
				break;
			default:
				// Any other action, such as up or cancel, ends the gesture and decides between
				// starting work and snapping back.
				lastY = -1;
				if (getFirstVisiblePosition() == 0) {
					if (pullRefreshEnabled) {
						// Releasing past the trigger starts refreshing. resetHeader then animates
						// the header to exactly headerTriggerHeight instead of 0.
						if (header.getVisibleHeight() > headerTriggerHeight) {
							refreshing = true;
							header.setState(XListViewHeader.STATE_REFRESHING);

							if (refreshListener != null) {
								XListLoadListener listener = refreshListener;
								setHeaderTime(SimpleDateFormat
									.getDateTimeInstance()
									.format(new Date()));
							}
						}

					}
					// A short pull without a refresh animates the header back to 0. During an
					// earlier refresh, a header at or below the trigger stays put.
					resetHeader();
				} else if (getLastVisiblePosition() == totalItemCount - 1) {
					if (pullLoadEnabled
						&& footer.getBottomMargin() > FOOTER_TRIGGER_OFFSET
						&& !loading) {
						// Loading starts only past the 50 px trigger, with load more enabled and
						// no load already running.
						startLoadMore();
					}
					// Any positive footer margin animates back to 0 here, even once loading has
					// begun.
					int bottomMargin = footer.getBottomMargin();
					if (bottomMargin > 0) {
						scrollTarget = SCROLL_BACK_FOOTER;
						scroller.startScroll(0, bottomMargin, 0,
							-bottomMargin, SCROLL_DURATION);
						invalidate();
					}
				}
				break;
		}
		// The event still reaches ListView, so normal scrolling and item clicks work alongside the
		// pull handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeader() {
		// Examples with trigger 80: refreshing at height 120 animates from 120 to 80; not
		// refreshing at 120 animates to 0; refreshing at 60 returns early and the header stays at
		// 60.
		int height = header.getVisibleHeight();
		if (height == 0) {
			return;
		}
		if (refreshing && height <= headerTriggerHeight) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && height > headerTriggerHeight) {
			finalHeight = headerTriggerHeight;
		}
		scrollTarget = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height,
			SCROLL_DURATION);
		invalidate();
	}

	/**
	 * reset footer view's height.
	 */
	private void resetFooter() {
		// Same scroll-back as the release branch of onTouchEvent: from the current margin down to
		// 0 over 400 ms.
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollTarget = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
				SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * start loading more and show the footer's loading state.
	 */
	final void startLoadMore() {
		// Also called from onTouchEvent on release. While loading is true, the footer stops
		// switching between ready and normal and no new load starts, until stopLoadMore or
		// setPullLoadEnable(true) clears it.
		loading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (refreshListener != null) {
			XListLoadListener listener = refreshListener;
		}
	}
}
