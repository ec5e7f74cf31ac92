package net.renrira.secmail.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.renrira.secmail.R;
import net.renrira.secmail.swipemenulistview.SwipeMenuListView;

/**
 * A SwipeMenuListView under a pull-down header. Pulling the list down from its top opens the
 * header; releasing it once fully open refreshes: the header shows its progress and the refresh
 * listener is called until onRefreshComplete().
 */
public class PullToRefreshListView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshListView view);
	}

	/**
	 * The header opens by half of the finger's travel.
	 */
	private static final float FRICTION = 2.0F;

	private final View header;
	private final View headerContent;
	private final ImageView headerImage;
	private final ProgressBar headerProgress;
	private final TextView headerText;
	private final SwipeMenuListView listView;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float startY;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		headerContent = header.findViewById(R.id.fl_inner);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		listView = new SwipeMenuListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final ListView getRefreshableView() {
		return listView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public final void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * Shows the refreshing header and calls the refresh listener, as a finished pull does.
	 */
	public final void setRefreshing() {
		if (refreshing || mode == Mode.DISABLED)
			return;
		startRefreshing();
	}

	public final void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
		headerProgress.setVisibility(View.GONE);
		headerImage.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
	}

	private void startRefreshing() {
		refreshing = true;
		setHeaderHeight(getTriggerHeight());
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (refreshListener != null)
			refreshListener.onRefresh(this);
	}

	private int getTriggerHeight() {
		int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerContent.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return headerContent.getMeasuredHeight();
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	private boolean isListAtTop() {
		if (listView.getChildCount() == 0)
			return true;
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing || !mode.permitsPullFromStart())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && event.getY() - startY > touchSlop && isListAtTop()) {
				pulling = true;
				startY = event.getY();
			}
			break;
		default:
			pulling = false;
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling)
			return super.onTouchEvent(event);
		int trigger = getTriggerHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int height = (int) Math.max(0, (event.getY() - startY) / FRICTION);
			setHeaderHeight(height);
			headerText.setText(height >= trigger ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (header.getLayoutParams().height >= trigger && event.getAction() == MotionEvent.ACTION_UP)
				startRefreshing();
			else
				onRefreshComplete();
			return true;
		default:
			return true;
		}
	}
}
