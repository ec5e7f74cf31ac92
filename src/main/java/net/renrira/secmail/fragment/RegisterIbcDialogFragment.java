/*
 * Asks a yes/no registration question in an AlertDialog whose buttons are handled by
 * RegisterIbcPositiveListener and RegisterIbcNegativeListener, each given this fragment. userId is
 * read from the arguments into a package-visible field that same-package code such as those
 * listeners can read.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import net.renrira.secmail.R;

public class RegisterIbcDialogFragment extends DialogFragment {
	String userId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		userId = getArguments().getString(USER_ID_KEY);
		final Activity context = getActivity();
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.ibc_register_info)
				.setPositiveButton(R.string.confirm_yes,
						new RegisterIbcPositiveListener(this))
				.setNegativeButton(R.string.confirm_no,
						new RegisterIbcNegativeListener(this)).create();
		// Touches outside do not close the dialog, so the user has to choose one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private static final String USER_ID_KEY = "userId";

	public static RegisterIbcDialogFragment newInstance(String userId) {
		final RegisterIbcDialogFragment fragment = new RegisterIbcDialogFragment();
		final Bundle args = new Bundle();
		args.putString(USER_ID_KEY, userId);
		fragment.setArguments(args);
		return fragment;
	}

}
