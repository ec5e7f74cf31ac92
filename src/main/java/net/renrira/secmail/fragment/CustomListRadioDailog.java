/*
 * Shows the refresh interval strings as a radio-style list inside an AlertDialog, with the current
 * choice passed in. The factory loads the items from a resource array and stores them with id 0
 * and the selected position. onCreateDialog reads these back, resolves an IntTripleListener into a
 * field and gives the fragment and selected position to RadioListAdapter. The fields are
 * package-visible, so the adapter can reach them through the fragment.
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
import android.widget.ListView;

import net.renrira.secmail.R;

/**
 * Shows a simple diaog. Parameters for the AlertDialog are set from the
 * argument Bundle passed to the {@code newInstance()} factory method.
 */
public class CustomListRadioDailog extends DialogFragment
{

	private static final String ARG_DIALOG_ID = "dialogId";

	private static final String ARG_ITEMS = "dialogItems";

	private static final String ARG_SELECTED_POS = "dialogSelectedPos";

	int dialogId;

	String[] items;

	IntTripleListener listener;

	private ListView listView;

	public static CustomListRadioDailog newInstance(Context c, int selectedPos)
	{

		CustomListRadioDailog dialog = new CustomListRadioDailog();

		Resources resources = c.getResources();
		// The items always come from R.array.refresh_intervals, so selectedPos must be an index
		// into that array.
		String[] items = resources.getStringArray(R.array.refresh_intervals);
		Bundle args = new Bundle();
		// The id is fixed at 0 for every dialog built here.
		args.putInt(ARG_DIALOG_ID, 0);
		args.putStringArray(ARG_ITEMS, items);
		args.putInt(ARG_SELECTED_POS, selectedPos);

		dialog.setArguments(args);
		return dialog;
	}

	private IntTripleListener getListener()
	{
		IntTripleListener listener = null;
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null && targetFragment instanceof IntTripleListener)
		{
			listener = (IntTripleListener) targetFragment;

		} else if (getActivity() instanceof IntTripleListener)
		{
			listener = (IntTripleListener) getActivity();
		}
		return listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		dialogId = args.getInt(ARG_DIALOG_ID);
		items = args.getStringArray(ARG_ITEMS);

		// If the key were missing, getInt would return 0, so the first row would be treated as
		// selected.
		int selectedPos = args.getInt(ARG_SELECTED_POS);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View dialogView = factory.inflate(R.layout.custom_list_radio_dialog,
				null);
		builder.setView(dialogView);
		// Target fragment first, activity second; if neither implements IntTripleListener, the
		// field stays null.
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null && targetFragment instanceof IntTripleListener)
		{
			listener = (IntTripleListener) targetFragment;

		} else if (getActivity() instanceof IntTripleListener)
		{
			listener = (IntTripleListener) getActivity();
		}

		listView = (ListView) dialogView
				.findViewById(R.id.radioListView);
		// The adapter receives this fragment rather than the items, so it works from the
		// fragment's state.
		RadioListAdapter adapter = new RadioListAdapter(CustomListRadioDailog.this, selectedPos);
		listView.setAdapter(adapter);
		Dialog dialog = builder.create();
		// Touching outside dismisses the dialog.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
