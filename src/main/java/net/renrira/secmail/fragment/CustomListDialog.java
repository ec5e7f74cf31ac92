/*
 * Shows a title and a list of strings in a dialog with a cancel button. When a row is tapped, it
 * reports the row position and the dialog id to an IntPairListener, then closes. The factory
 * stores the id, the resolved title and the items in the arguments. onCreateDialog copies them
 * into fields, builds the list and stores the resolved listener in a field that onItemClick later
 * uses.
 */
package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.renrira.secmail.R;

/**
 * Shows a simple diaog. Parameters for the AlertDialog are set from the
 * argument Bundle passed to the {@code newInstance()} factory method.
 */
public class CustomListDialog extends DialogFragment implements
		AdapterView.OnItemClickListener
{

	private static final String ARG_DIALOG_ID = "dialogId";

	private static final String ARG_DIALOG_TITLE = "dialogTitle";

	private static final String ARG_DIALOG_ITEMS = "argDialogItems";

	private int dialogId;

	private String dialogTitle;

	private String[] dialogItems;

	private IntPairListener listener;

	public static CustomListDialog newInstance(Context c, int id, int title,
			String[] items)
	{

		CustomListDialog dialog = new CustomListDialog();

		Resources resources = c.getResources();
		Bundle args = new Bundle();
		args.putInt(ARG_DIALOG_ID, id);
		args.putString(ARG_DIALOG_TITLE, resources.getString(title));
		// The array order fixes the positions later reported, because the adapter shows the items
		// in this order.
		args.putStringArray(ARG_DIALOG_ITEMS, items);

		dialog.setArguments(args);
		return dialog;
	}

	private IntPairListener getListener()
	{
		IntPairListener listener = null;
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null && targetFragment instanceof IntPairListener)
		{
			listener = (IntPairListener) targetFragment;

		} else if (getActivity() instanceof IntPairListener)
		{
			listener = (IntPairListener) getActivity();
		}
		return listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// These fields are reloaded from the arguments each time the dialog is created, so they
		// survive recreation.
		dialogId = args.getInt(ARG_DIALOG_ID);
		dialogTitle = args.getString(ARG_DIALOG_TITLE);
		dialogItems = args.getStringArray(ARG_DIALOG_ITEMS);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.custom_list_dialog, null);
		builder.setView(view);
		// A negative button with a null listener only dismisses the dialog; nothing is reported.
		builder.setNegativeButton("取消", null);
		TextView tv = (TextView) view.findViewById(R.id.message_content);
		tv.setText(dialogTitle);
		ListView lv = (ListView) view.findViewById(R.id.itemList);
		// Each string becomes one row of android's simple_list_item_1 layout.
		lv.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, dialogItems));
		lv.setOnItemClickListener(this);
		// Same lookup as getListener, but kept in the field; if neither the target fragment nor
		// the activity implements IntPairListener, the field stays null.
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null && targetFragment instanceof IntPairListener)
		{
			listener = (IntPairListener) targetFragment;

		} else if (getActivity() instanceof IntPairListener)
		{
			listener = (IntPairListener) getActivity();
		}

		Dialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Position is the index into dialogItems, so tapping the third row sends (2, dialogId);
		// this relies on onCreateDialog having set the listener.
		listener.onPairSelected(position, dialogId);
		// Dismissing after the callback means each dialog reports at most one selection.
		this.dismiss();
	}
}
