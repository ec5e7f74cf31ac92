/*
 * Two-button confirm dialog with a custom layout showing a message plus confirm and cancel buttons
 * labelled from the arguments. Each button's listener gets this dialog and its id. The Context
 * factory builds a delete-message prompt from string resources with id 0, the title factory uses
 * id 1, and the first factory takes the caller's id. getCallback returns the target fragment if it
 * implements CustomConfirmListener, else the activity if it does, else null.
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
import android.widget.Button;
import android.widget.TextView;

import net.renrira.secmail.R;

public class CustomConfirmDialog extends DialogFragment {
	private final static String KEY_DIALOG_ID = "dialogId";
	private final static String KEY_TITLE = "title";
	private final static String KEY_DIALOG_MESSAGE = "dialogMessage";
	private final static String KEY_OK_TITLE = "okTitle";
	private final static String KEY_CANCEL_TITLE = "cancleTitle";

	/**
	 * Target fragment takes priority over the activity; null when neither implements the listener.
	 */
	CustomConfirmListener getCallback() {
		Fragment target = getTargetFragment();
		CustomConfirmListener callback = null;
		if (target != null && target instanceof CustomConfirmListener) {
			callback = (CustomConfirmListener) target;
		} else if (getActivity() instanceof CustomConfirmListener) {
			callback = (CustomConfirmListener) getActivity();
		}

		return callback;
	}

	/**
	 * Caller-chosen id; the other two factories fix theirs at 0 and 1.
	 */
	public static CustomConfirmDialog newInstance(int id, String message,
			String okTitle, String cancleTitle) {
		CustomConfirmDialog dialog = new CustomConfirmDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_ID, id);
		args.putString(KEY_DIALOG_MESSAGE, message);
		args.putString(KEY_OK_TITLE, okTitle);
		args.putString(KEY_CANCEL_TITLE, cancleTitle);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Strings are resolved at creation and kept in the bundle, so a recreated dialog keeps the
	 * locale current at creation.
	 */
	public static CustomConfirmDialog newInstance(Context context) {
		CustomConfirmDialog dialog = new CustomConfirmDialog();
		Resources res = context.getResources();
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_ID, 0);
		args.putString(KEY_DIALOG_MESSAGE,
				res.getString(R.string.delete_current_message));
		args.putString(KEY_OK_TITLE,
				res.getString(R.string.delete_messages_positive));
		args.putString(KEY_CANCEL_TITLE, res.getString(R.string.cancel));
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Like the first factory, but with the id fixed at 1 and a title also put in the arguments.
	 */
	public static CustomConfirmDialog newInstance(String title,
			String message, String okTitle, String cancleTitle) {
		CustomConfirmDialog dialog = new CustomConfirmDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_ID, 1);
		args.putString(KEY_TITLE, title);
		args.putString(KEY_DIALOG_MESSAGE, message);
		args.putString(KEY_OK_TITLE, okTitle);
		args.putString(KEY_CANCEL_TITLE, cancleTitle);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Passed to both listeners so the receiver can tell which dialog a click came from.
		int id = args.getInt(KEY_DIALOG_ID);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_confirm_dialog, null);
		((TextView) v.findViewById(R.id.confirm_message)).setText(args
				.getString(KEY_DIALOG_MESSAGE));

		Button cofirmButton = (Button) v.findViewById(R.id.btn_confirm);
		cofirmButton.setText(args.getString(KEY_OK_TITLE));
		// Confirm and cancel use separate listener types bound to the same id.
		cofirmButton
				.setOnClickListener(new CustomConfirmPositiveListener(this, id));

		Button cancleButton = (Button) v.findViewById(R.id.btn_cancle);
		cancleButton.setText(args.getString(KEY_CANCEL_TITLE));
		cancleButton
				.setOnClickListener(new CustomConfirmNegativeListener(this, id));
		Dialog dialog = new AlertDialog.Builder(getActivity()).setView(v)
				.create();
		// Outside taps never cancel it, so a button or back must close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;

	}
}
