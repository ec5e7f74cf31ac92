package net.renrira.secmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

/**
 * Shows a message body. Scripts stay off; remote content (images) loads only while network data
 * is not blocked.
 */
public class MessageWebView extends RigidWebView {

	/**
	 * Horizontal scroll of the page; the thread view closes on a right fling only while it is 0.
	 */
	public int scrollOffset;

	public MessageWebView(Context context) {
		super(context);
	}

	public MessageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void configure() {
		setVerticalScrollBarEnabled(false);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setLoadWithOverviewMode(true);
	}

	public final void blockNetworkData(boolean block) {
		getSettings().setBlockNetworkLoads(block);
	}

	public final void loadHtml(String html) {
		loadDataWithBaseURL("http://", html, "text/html", "utf-8", null);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		scrollOffset = l;
	}
}
