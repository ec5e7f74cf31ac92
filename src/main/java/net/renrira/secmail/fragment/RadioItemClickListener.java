/*
 * Marks the clicked row as selected in the adapter and redraws the list so only that radio button
 * is checked. It then reports the position and the dialog's id to the dialog's listener.
 */
package net.renrira.secmail.fragment;

import android.view.View;

final class RadioItemClickListener implements View.OnClickListener {

  RadioItemClickListener(RadioListAdapter radioListAdapter, int i) {
    radioAdapter = radioListAdapter;
    position = i;
  }

  int position;
  final RadioListAdapter radioAdapter;

  public final void onClick(View view) {
    radioAdapter.selectedPosition = position;
    radioAdapter.notifyDataSetChanged();
    radioAdapter.dialog.listener.onTripleSelected(radioAdapter.dialog, position, radioAdapter.dialog.dialogId);
  }
}
