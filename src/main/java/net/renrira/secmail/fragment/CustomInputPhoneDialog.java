/*
 * Shows a titled dialog with a phone-number field and a confirm button, carrying an integer id and
 * the title text in the arguments Bundle so both come back when the dialog is recreated.
 * onCreateDialog reads them back, builds the view and hands the fragment, the id and the field to
 * PhoneInputClickListener. getListener finds the receiver: the target fragment if it implements
 * PhoneInputListener, else the hosting activity, else null.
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
 * 带输入框的dialog。
 *
 */
public class CustomInputPhoneDialog extends DialogFragment
{

	/**
	 * Bundle key for the integer id a receiver can use to tell this dialog apart from others.
	 */
	private static final String ARG_ID = "ipdialogId";

	private static final String ARG_TITLE = "ipdialogTitle";


	private static CustomInputPhoneDialog newInstance(Context c, int id, int title)
	{
		CustomInputPhoneDialog dialog = new CustomInputPhoneDialog();

		Resources resources = c.getResources();
		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);
		// The resource is resolved to text here, so the Bundle holds the final title string rather
		// than a resource id.
		args.putString(ARG_TITLE, resources.getString(title));

		dialog.setArguments(args);
		return dialog;
	}
	
	public static CustomInputPhoneDialog newInstanceWithTitle(String title) {
		CustomInputPhoneDialog dialog = new CustomInputPhoneDialog();
		
		Bundle args = new Bundle();
		// Dialogs made through this factory always carry id 0.
		args.putInt(ARG_ID, 0);
		args.putString(ARG_TITLE, title);

		dialog.setArguments(args);
		return dialog;
	}
	
	PhoneInputListener getListener()
	{
		PhoneInputListener listener = null;
		Fragment targetFragment = getTargetFragment();
		// When both the target fragment and the activity implement the interface, the target
		// fragment wins.
		if (targetFragment != null && targetFragment instanceof PhoneInputListener)
		{
			listener = (PhoneInputListener) targetFragment;

		} else if (getActivity() instanceof PhoneInputListener)
		{
			listener = (PhoneInputListener) getActivity();
		}
		return listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// Declared final so the click listener created below can capture it.
		final int dialogId = args.getInt(ARG_ID);
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View dialogView = factory.inflate(R.layout.custom_inputphone_dialog,
				null);
		// 标题
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
		tvTitle.setText(args.getString(ARG_TITLE));
		// 输入电话号码
		EditText etPassword = (EditText) dialogView.findViewById(R.id.et_phonenumber);
		// 确认按钮
		Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		// The listener gets the EditText itself rather than its text, so it can read whatever is
		// typed at click time.
		btnConfirm.setOnClickListener(new PhoneInputClickListener(this, dialogId,
				etPassword));

		Dialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogView)
				.create();
		// A tap outside the dialog closes it without a confirm callback from this code.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
