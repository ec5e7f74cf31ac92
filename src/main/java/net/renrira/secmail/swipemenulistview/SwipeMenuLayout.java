package net.renrira.secmail.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's view over the menu buttons, which show as the
 * row slides left.
 */
final class SwipeMenuLayout extends FrameLayout implements View.OnClickListener {
	private final SwipeMenuListView listView;
	private final SwipeMenu menu;
	private final LinearLayout menuView;
	private int menuWidth;
	View contentView;
	int position;

	SwipeMenuLayout(SwipeMenuListView listView, SwipeMenu menu) {
		super(listView.getContext());
		this.listView = listView;
		this.menu = menu;
		menuView = new LinearLayout(getContext());
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.title);
			button.setTextColor(item.titleColor);
			button.setBackgroundDrawable(item.background);
			button.setTag(Integer.valueOf(i));
			button.setOnClickListener(this);
			menuView.addView(button, new LinearLayout.LayoutParams(item.width,
					ViewGroup.LayoutParams.MATCH_PARENT));
			menuWidth += item.width;
		}
		menuView.setVisibility(View.INVISIBLE);
		addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	void setContentView(View view) {
		if (contentView == view)
			return;
		if (contentView != null)
			removeView(contentView);
		contentView = view;
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	boolean hasMenu() {
		return menuWidth > 0;
	}

	int getMenuWidth() {
		return menuWidth;
	}

	float getOffset() {
		return contentView == null ? 0 : contentView.getTranslationX();
	}

	/**
	 * Slides the row by offset pixels to the left (negative), within the menu's width.
	 */
	void setOffset(float offset) {
		if (contentView == null)
			return;
		float clamped = Math.max(-menuWidth, Math.min(0, offset));
		contentView.setTranslationX(clamped);
		menuView.setVisibility(clamped < 0 ? View.VISIBLE : View.INVISIBLE);
	}

	void open() {
		setOffset(-menuWidth);
	}

	void close() {
		setOffset(0);
	}

	@Override
	public void onClick(View v) {
		listView.onMenuItemClick(this, menu, ((Integer) v.getTag()).intValue());
	}
}
