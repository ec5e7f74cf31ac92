/*
 * Footer view for the list. It inflates a layout holding a content area, a progress bar and a hint
 * text, and offers three display states plus the content's bottom margin. The list grows that
 * margin while the user drags up past the last item and animates it back to 0, so the margin
 * measures how far the footer is pulled. hideContent and showContent collapse the content to zero
 * height or restore it to wrap-content.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renrira.secmail.R;

/**
 * 上拉加载更多的Footer
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * 普通状态
	 */
	public static final int STATE_NORMAL = 0;
	/**
	 * 准备加载更多状态
	 */
	public static final int STATE_READY = 1;
	/**
	 * 正在加载更多状态
	 */
	public static final int STATE_LOADING = 2;

	/**
	 * page 's context
	 */
	private Context context;

	/**
	 * contentView of footer
	 */
	private View contentView;

	/**
	 * progressBar in footer
	 */
	private View progressBar;

	/**
	 * hintTextView
	 */
	private TextView hintText;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflating with a null parent drops the XML root's layout params, so match-parent width
		// and wrap-content height are set explicitly below.
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context)
			.inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(
			LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintText = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public final void setState(int state) {
		// Every call first hides both the hint and the progress bar, then shows one. Ready and
		// normal show the hint with their own text, loading shows the progress bar, and any other
		// value is treated as normal.
		hintText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintText.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 设置显示footer的底部高度
	 * 
	 * @param bottomMargin
	 */
	public final void setBottomMargin(int bottomMargin) {
		// Negative values are dropped and the previous margin stays, which the list relies on when
		// a drag would push the margin below 0.
		if (bottomMargin < 0) {
			return;
		}
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		lp.bottomMargin = bottomMargin;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 获得显示footer的底部高度
	 * 
	 * @return
	 */
	public final int getBottomMargin() {
		// Returns the margin last set in the layout params, so it changes immediately after
		// setBottomMargin, without waiting for layout.
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * 显示footer
	 */
	public final void showContent() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 隐藏footer不显示
	 */
	public final void hideContent() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		// Height 0 hides the footer content while the footer keeps its place in the list;
		// showContent restores wrap-content.
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	/**
	 * Uses GONE for the hidden view, unlike setState, whose INVISIBLE keeps both views' space.
	 */
	private void showHint() {
		hintText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	private void showProgress() {
		hintText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
}
