/*
 * Pull-to-refresh header. Its inflated content starts at height 0 and is resized by
 * setVisibleHeight. setState switches an arrow, a progress bar and a hint text among normal, ready
 * and refreshing. The last state is remembered, so the arrow rotates up only on entering ready and
 * back down only when ready gives way to normal.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.renrira.secmail.R;

/**
 * 下拉刷新的Header
 */
public class XListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	/**
	 * 准备刷新状态
	 */
	public final static int STATE_READY = 1;
	/**
	 * 正在刷新状态
	 */
	public final static int STATE_REFRESHING = 2;

	/**
	 * contentView内容视图
	 */
	private LinearLayout contentView;
	private ImageView arrowImage;

	/**
	 * progressBar 滚动菊花
	 */
	private ProgressBar progressBar;
	/**
	 * hintText hint文字
	 */
	private TextView hintText;

	/**
	 * state 当前的状态（准备，正在刷新，普通）
	 */
	private int state = STATE_NORMAL;
	/**
	 * Duration in ms of both arrow rotations.
	 */
	private final int rotateDuration = 180;

	private Animation rotateUp;
	private Animation rotateDown;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// The content starts at height 0, so nothing shows until setVisibleHeight grows it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, 0);
		contentView = (LinearLayout)LayoutInflater.from(context).inflate(
			R.layout.xlistview_header,
			null);
		addView(contentView, lp);
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView)findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);

		// Turns the arrow 180 degrees about its centre. setFillAfter keeps the end angle after the
		// animation, so the arrow stays flipped while ready.
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(rotateDuration);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(rotateDuration);
		rotateDown.setFillAfter(true);
	}

	/**
	 * 设置当前状态
	 * 
	 * @param state
	 */
	public final void setState(int state) {
		// Repeating the current state does nothing, so callers can set it on every move without
		// restarting the arrow animation.
		if (state == this.state) {
			return;
		}

		if (state == STATE_REFRESHING) {
			// Clearing removes the filled-after rotation before the arrow is hidden and the
			// progress bar shown.
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
			case STATE_REFRESHING:
				hintText.setText(R.string.xlistview_header_hint_loading);
				break;
			case STATE_READY:
				if (this.state != STATE_READY) {
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateUp);
					hintText.setText(R.string.xlistview_header_hint_ready);
				}
				break;
			case STATE_NORMAL:
				// Coming from ready, the arrow animates from -180 back to 0. Coming from
				// refreshing, any animation is cleared and the arrow shows upright.
				if (this.state == STATE_READY) {
					arrowImage.startAnimation(rotateDown);
				}
				if (this.state == STATE_REFRESHING) {
					arrowImage.clearAnimation();
				}
				hintText.setText(R.string.xlistview_header_hint_normal);
				break;
			default:
		}
		// Stored last, so the branches above can compare against the previous state.
		this.state = state;
	}

	/**
	 * 设置显示header的高度
	 * 
	 * @param height
	 */
	public final void setVisibleHeight(int height) {
		// Negative heights are clamped to 0. For example, 10 + (-25) sets height 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.height = height;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 获得显示header的高度
	 * 
	 * @return
	 */
	public final int getVisibleHeight() {
		// Returns the laid-out height, not the requested one, so a setVisibleHeight call shows up
		// here only after the next layout pass.
		return contentView.getHeight();
	}

}
