/*
 * Single-button alert with a custom layout: a message, an optional title with its divider, and an
 * OK button whose listener gets this dialog and its id. Three factories fill the arguments
 * differently and onCreateDialog only reads them back, so what appears depends entirely on the
 * bundle. getCallback finds the receiver in the target fragment, then the activity, returning null
 * when neither implements AlertItemListener.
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

public class CustomAlertDialog extends DialogFragment{
	private final static String KEY_DIALOG_ID = "dialogId";
	private final static String KEY_MESSAGE_TITLE = "message_title";
	private final static String KEY_MESSAGE_CONTENT = "messageContent";
	private final static String KEY_OK_TITLE = "okTitle";
	private final static String KEY_CANCELABLE = "cancelable";
	/**
	 * Target fragment wins over the activity; callers must handle null.
	 */
	AlertItemListener getCallback() {
	        Fragment target = getTargetFragment();
	        AlertItemListener callback = null;
	        if (target != null && target instanceof AlertItemListener) {
	            callback = (AlertItemListener)target;
	        } else if (getActivity() instanceof AlertItemListener) {
	            callback = (AlertItemListener)getActivity();
	        }

	        return callback;
	 }
    /**
     * KEY_CANCELABLE is not stored, so outside taps cancel this one.
     */
    public static CustomAlertDialog newInstance(int id, String messageTitle, String messageContent,String okTitle) {
        CustomAlertDialog dialog = new CustomAlertDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_ID, id);
        args.putString(KEY_MESSAGE_TITLE, messageTitle);
        args.putString(KEY_MESSAGE_CONTENT, messageContent);
        args.putString(KEY_OK_TITLE, okTitle);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Strings are resolved now, in the current locale; no title is stored and the button reads
     * finish_action.
     */
    public static CustomAlertDialog newInstance(Context context, int id, int resId) {
        CustomAlertDialog dialog = new CustomAlertDialog();
        Resources res = context.getResources();
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_ID, id);
        args.putString(KEY_MESSAGE_CONTENT, res.getString(resId));
        args.putString(KEY_OK_TITLE, res.getString(R.string.finish_action));
        dialog.setArguments(args);
        return dialog;
    }


    /**
     * Fixed id 3, title put explicitly as null, and cancelling by outside touch turned off.
     */
    public static CustomAlertDialog newInstance(String messageContent, String okTitle) {
        CustomAlertDialog dialog = new CustomAlertDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_ID, 3);
        args.putBoolean(KEY_CANCELABLE, false);
        args.putString(KEY_MESSAGE_TITLE, null);
        args.putString(KEY_MESSAGE_CONTENT, messageContent);
        args.putString(KEY_OK_TITLE, okTitle);
        dialog.setArguments(args);
        return dialog;
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Read once and handed to the OK listener so the receiver knows which dialog fired.
		int id = args.getInt(KEY_DIALOG_ID);
    	View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_alert_dialog, null);
    	TextView messageConentView = (TextView) v.findViewById(R.id.message_content);
        Button okButton = (Button) v.findViewById(R.id.btn_positive);
        okButton.setText(args.getString(KEY_OK_TITLE));
        messageConentView.setText(args.getString(KEY_MESSAGE_CONTENT));
        // A null title, absent or put as null, leaves the title view and divider as the layout
        // defines them.
        if (args.getString(KEY_MESSAGE_TITLE) != null) {
        	TextView messageTitleView = (TextView) v.findViewById(R.id.message_title);
        	messageTitleView.setVisibility(View.VISIBLE);
        	messageTitleView.setText(args.getString(KEY_MESSAGE_TITLE));
        	((View)v.findViewById(R.id.title_divier)).setVisibility(View.VISIBLE);
        }
        // Only one button, so no negative listener exists.
        okButton.setOnClickListener(new AlertClickListener(this,id));
		Dialog dialog = new AlertDialog.Builder(getActivity())
		.setView(v)
		.create();
		// The first two factories never set KEY_CANCELABLE, so getBoolean falls back to true and
		// an outside tap cancels; only the two-argument factory stores false. This governs outside
		// touches only, not the back key.
		if (!args.getBoolean(KEY_CANCELABLE, true)) {
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
    }
}
