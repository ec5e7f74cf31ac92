/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment whose title and message come from the
 * arguments set by newInstance. The negative button is wired to a ProgressDialogClickListener that
 * holds this fragment. When the dialog is cancelled, onCancel tells the hosting activity if it
 * implements ProgressDialogCallback, and also any listener passed to setListener.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.StringUtils;

public class ProgressDialogFragment extends DialogFragment {
	protected static final String TITLE_KEY = "title";
	protected static final String MESSAGE_KEY = "message";

	public static ProgressDialogFragment newInstance(final String title,
			final String message) {
		final ProgressDialogFragment fragment = new ProgressDialogFragment();
		final Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(MESSAGE_KEY, message);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * This listener is not stored in the arguments, so it is lost when the framework recreates the
	 * fragment. After that, only the activity callback is still reached.
	 */
	ProgressDialogCallback listener;

	public final void setListener(final ProgressDialogCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// notify the activity and the listener, if available, that the dialog was cancelled
		if (getActivity() != null && getActivity() instanceof ProgressDialogCallback)
			((ProgressDialogCallback) getActivity()).onProgressDialogDismissed(this);
		if (listener != null)
			listener.onProgressDialogDismissed(this);
		super.onCancel(dialog);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final Bundle args = getArguments();
		final String title = args.getString(TITLE_KEY);
		final String message = args.getString(MESSAGE_KEY);

		final ProgressDialog progress = new ProgressDialog(getActivity());
		// Touches outside the dialog are ignored, so a stray tap cannot cancel the work being
		// shown.
		progress.setCanceledOnTouchOutside(false);
		progress.setIndeterminate(true);
		// A null or empty title leaves the dialog without a title, and only the message is shown.
		if (!StringUtils.isEmpty(title))
			progress.setTitle(title);
		progress.setMessage(message);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE,
				activity.getString(R.string.cancel_action),
				new ProgressDialogClickListener(this));
		return progress;
	}
}
