package net.renrira.secmail.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.util.TypedValue;
import android.widget.TextView;

import net.renrira.secmail.R;

/**
 * Base class of the mail app's screens: the title in the action bar, or in the 360 screens' own title bar
 * (qihoo_accounts_top_title) where the layout has one.
 */
public class K9Activity extends Activity {

	public void setActionBarTitle(String title) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		} else {
			setTitle(title);
		}
	}

	public void setTitleText(String title) {
		TextView titleView = (TextView) findViewById(R.id.qihoo_accounts_top_title);
		if (titleView != null) {
			titleView.setText(title);
		} else {
			setActionBarTitle(title);
		}
	}

	public int getActionBarHeight() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null && actionBar.getHeight() > 0) {
			return actionBar.getHeight();
		}
		TypedValue value = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
		}
		return 0;
	}
}
