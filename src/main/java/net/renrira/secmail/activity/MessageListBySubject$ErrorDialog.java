/*
 * Shows an error message, given at creation, in a cancelable alert with a fixed title and one
 * cancel button. newInstance puts the message into the fragment arguments, so onCreateDialog can
 * read it again after recreation; cancel clicks go to an ErrorDialogClickListener that receives
 * this fragment.
 */
package net.renrira.secmail.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import net.renrira.secmail.R;

public class MessageListBySubject$ErrorDialog extends DialogFragment {
	
	public static final String TAG = "ErrorDialog";

	/**
	 * newInstance and onCreateDialog must both use this key.
	 */
	private static final String MESSAGE_KEY = "ErrorDialog.Message";

    public MessageListBySubject$ErrorDialog() {
    }

    public static MessageListBySubject$ErrorDialog newInstance(String message) {
    	MessageListBySubject$ErrorDialog dialog = new MessageListBySubject$ErrorDialog();

        Bundle b = new Bundle(1);
        b.putString(MESSAGE_KEY, message);
        dialog.setArguments(b);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        // Whatever newInstance received, possibly null, for example when handleFetchResult passes
        // the message of an exception that has none.
        String message = getArguments().getString(MESSAGE_KEY);

        AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(message).setCancelable(true);
        
        b.setTitle(context.getString(R.string.account_setup_failed_dlg_title));
        
        b.setNegativeButton(context.getString(android.R.string.cancel),
        		new ErrorDialogClickListener(this));
        
        return b.create();
    }
}
