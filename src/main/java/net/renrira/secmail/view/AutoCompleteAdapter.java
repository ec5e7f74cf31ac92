/*
 * Supplies suggestion rows for an email auto-complete field. Each item string is shown appended to
 * the part of the field's current text before the first "@", or to the whole text when it has no
 * "@". Rows come from the auto-complete item layout and are reused when the list hands one back.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class AutoCompleteAdapter extends ArrayAdapter {

	final EmailAutoCompleteTextView autoCompleteView;

	public AutoCompleteAdapter(EmailAutoCompleteTextView autoCompleteTextView,
			Context context, String as[]) {
		super(context, net.renrira.secmail.R.layout.secmail_auto_complete_item,
				as);
		autoCompleteView = autoCompleteTextView;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		View view1 = view;
		if (view1 == null) {
			view1 = LayoutInflater.from(getContext()).inflate(
					net.renrira.secmail.R.layout.secmail_auto_complete_item, null);
		}
		TextView textview = (TextView) view1
				.findViewById(net.renrira.secmail.R.id.item_tv);
		String s = autoCompleteView.getText().toString();
		// Example: with text "bob@gm" and item "X" the row reads "bobX"; with text "bob" it also
		// reads "bobX".
		int j = s.indexOf("@");
		String s1;
		if (j != -1) {
			s1 = s.substring(0, j);
		} else {
			s1 = s;
		}
		textview.setText((new StringBuilder(String.valueOf(s1)))
				.append((String) getItem(i)).toString());
		return view1;
	}

}
