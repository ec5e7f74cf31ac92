/*
 * Shows a title, a message, an account line, a password field, a confirm button with caller-chosen
 * text and a forgot-password link. All the text and an integer id travel in the arguments Bundle,
 * so they are restored when the dialog is recreated. The confirm button is handled by
 * ConfirmClickListener, which gets the fragment, the id and the password field. The
 * forgot-password link is handled by CancelClickListener, which gets only the fragment and the id.
 * getListener resolves an InputDialogListener from the target fragment, then the activity.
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
import android.widget.EditText;
import android.widget.TextView;

import net.renrira.secmail.R;

/**
 * Shows a simple diaog. Parameters for the AlertDialog are set from the
 * argument Bundle passed to the {@code newInstance()} factory method.
 */
public class CustomUnboundDialog extends DialogFragment
{

	private static final String ARG_ID = "ubdialogId";

	private static final String ARG_TITLE = "ubdialogTitle";

	private static final String ARG_MESSAGE = "ubdialogMessage";

	/**
	 * Key for the account text shown in its own view under the message.
	 */
	private static final String ARG_ACCOUNT = "ubdialogAccount";

	/**
	 * Key for the confirm button label, so one layout can serve different actions.
	 */
	private static final String ARG_BTN_TEXT = "ubdialogBtnText";

	/**
	 * Every argument after id is a string resource id, resolved to text before it goes into the
	 * Bundle.
	 */
	private static CustomUnboundDialog newInstance(Context c, int id, int title,
			int message, int account, int btn_text)
	{

		CustomUnboundDialog dialog = new CustomUnboundDialog();

		Resources resources = c.getResources();
		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);
		args.putString(ARG_TITLE, resources.getString(title));
		args.putString(ARG_MESSAGE, resources.getString(message));
		args.putString(ARG_ACCOUNT, resources.getString(account));
		args.putString(ARG_BTN_TEXT, resources.getString(btn_text));

		dialog.setArguments(args);
		return dialog;
	}
	
	public static CustomUnboundDialog newInstanceWithArgs(String title,
			String message, String account, String btn_text) {
		CustomUnboundDialog dialog = new CustomUnboundDialog();
		
		Bundle args = new Bundle();
		// Dialogs made from plain strings always use id 0.
		args.putInt(ARG_ID, 0);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_ACCOUNT, account);
		args.putString(ARG_BTN_TEXT, btn_text);

		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Returns the target fragment if it implements InputDialogListener, else the activity if it
	 * does, else null.
	 */
	InputDialogListener getListener()
	{
		InputDialogListener listener = null;
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null && targetFragment instanceof InputDialogListener)
		{
			listener = (InputDialogListener) targetFragment;

		} else if (getActivity() instanceof InputDialogListener)
		{
			listener = (InputDialogListener) getActivity();
		}
		return listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// Final so both click listeners below can capture the same id.
		final int dialogId = args.getInt(ARG_ID);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogView = inflater.inflate(R.layout.custom_unbound_dialog,
				null);
		// 标题
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
		TextView tvAccount = (TextView) dialogView.findViewById(R.id.tv_account);

		tvTitle.setText(args.getString(ARG_TITLE));
		tvMessage.setText(args.getString(ARG_MESSAGE));
		tvAccount.setText(args.getString(ARG_ACCOUNT));
		// 忘记密码
		TextView tvForgotPwd = (TextView) dialogView
				.findViewById(R.id.tv_forgot_pwd);
		// 输入密码
		EditText etPassword = (EditText) dialogView
				.findViewById(R.id.et_password);

		// 确认按钮
		Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_unbound);
		// The label comes from the arguments, overriding whatever text the layout defines.
		btnConfirm.setText(args.getString(ARG_BTN_TEXT));
		// The listener keeps the EditText reference, so it reads the password when the button is
		// pressed, not when the dialog is built.
		btnConfirm.setOnClickListener(new ConfirmClickListener(this, dialogId,
				etPassword));

		// The forgot-password link receives no field, only the fragment and the id.
		tvForgotPwd.setOnClickListener(new CancelClickListener(this, dialogId));

		Dialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogView)
				.create();
		// Tapping outside closes the dialog.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
}
