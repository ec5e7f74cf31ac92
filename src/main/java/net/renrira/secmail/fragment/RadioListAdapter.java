/*
 * Supplies one radio button row for each entry of the dialog's items array and tracks which
 * position is checked. getView reuses recycled rows through a RadioItemHolder tag and sets each
 * row's label and checked state from selectedPosition. It also attaches a click listener that
 * updates selectedPosition and notifies the dialog.
 */
package net.renrira.secmail.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import net.renrira.secmail.R;

final class RadioListAdapter extends BaseAdapter {

  public RadioListAdapter(CustomListRadioDailog customListRadioDailog, int i) {
    dialog = customListRadioDailog;
    selectedPosition = i;
  }

  LayoutInflater inflater;
  /**
   * Index of the checked row; any value outside 0 to items.length - 1, such as -1, leaves every
   * row unchecked.
   */
  int selectedPosition;

  final CustomListRadioDailog dialog;

  public final int getCount() {
    return dialog.items.length;
  }

  public final Object getItem(int i) {
    return null;
  }

  public final long getItemId(int i) {
    return 0L;
  }

  public final View getView(int i, View view, ViewGroup viewGroup) {
    RadioItemHolder holder;
    View view1;

    if (view == null) {
      if (inflater == null) {
        inflater = LayoutInflater.from(dialog.getActivity());
      }
      view1 = inflater.inflate(R.layout.custom_list_radio_dialog_item, viewGroup, false);
      holder = new RadioItemHolder();
      holder.radioButton = (RadioButton) view1.findViewById(R.id.listRadioButton);
      view1.setTag(holder);

    } else {
      holder = (RadioItemHolder) view.getTag();
      view1 = view;
    }
    holder.radioButton.setText(dialog.items[i]);

    if (selectedPosition == i) {
      holder.radioButton.setChecked(true);
    } else {
      holder.radioButton.setChecked(false);
    }

    // A new listener is attached on every bind because a recycled row may now show a different
    // position.
    holder.radioButton.setOnClickListener(new RadioItemClickListener(this, i));

    return view1;
  }
}
