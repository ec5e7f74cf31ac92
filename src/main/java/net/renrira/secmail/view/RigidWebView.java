package net.renrira.secmail.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that does not relayout its page on every size change. Changes that follow each other
 * faster than MIN_RESIZE_INTERVAL are collected and applied once, MAX_RESIZE_INTERVAL later, so a
 * list row that is still growing does not make the page reflow over and over.
 */
public class RigidWebView extends WebView {
	private static final int MIN_RESIZE_INTERVAL = 200;
	private static final int MAX_RESIZE_INTERVAL = 300;

	private final Runnable refreshTask = new RigidWebViewRefreshRunnable(this);
	private long lastSizeChange;
	private boolean refreshPending;
	private int realWidth;
	private int realHeight;
	private int oldWidth;
	private int oldHeight;

	public RigidWebView(Context context) {
		super(context);
	}

	public RigidWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RigidWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		realWidth = w;
		realHeight = h;
		long now = SystemClock.uptimeMillis();
		if (now - lastSizeChange < MIN_RESIZE_INTERVAL) {
			if (!refreshPending) {
				refreshPending = true;
				oldWidth = ow;
				oldHeight = oh;
				postDelayed(refreshTask, MAX_RESIZE_INTERVAL);
			}
			return;
		}
		lastSizeChange = now;
		super.onSizeChanged(w, h, ow, oh);
	}

	/**
	 * Applies the last size that arrived while changes were being held back.
	 */
	void performSizeChange() {
		refreshPending = false;
		lastSizeChange = SystemClock.uptimeMillis();
		super.onSizeChanged(realWidth, realHeight, oldWidth, oldHeight);
	}
}
