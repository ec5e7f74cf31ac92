/*
 * Two-button confirm dialog whose id, title, message and button labels all come from its
 * arguments. Each button gets its own listener built with this dialog and the id, so the receiver
 * can tell dialogs apart by id. getCallback resolves that receiver: the target fragment if it
 * implements RetryCallback, otherwise the activity if it does, otherwise null.
 */
package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.renrira.secmail.R;

public class ConfirmRetryDialog extends DialogFragment{
	private final static String KEY_DIALOG_ID = "dialogId";
	private final static String KEY_TITLE = "title";
	private final static String KEY_MESSAGE = "dialogMessage";
	private final static String KEY_OK_TITLE = "okTitle";
	private final static String KEY_CANCEL_TITLE = "cancleTitle";
	/**
	 * Target fragment wins over the activity when both implement RetryCallback; callers must
	 * handle a null result.
	 */
	RetryCallback getCallback() {
	        Fragment target = getTargetFragment();
	        RetryCallback callback = null;
	        if (target != null && target instanceof RetryCallback) {
	            callback = (RetryCallback)target;
	        } else if (getActivity() instanceof RetryCallback) {
	            callback = (RetryCallback)getActivity();
	        }

	        return callback;
	 }
	
    /**
     * Values go into arguments so the framework can recreate the dialog with the same content.
     */
    public static ConfirmRetryDialog newInstance(int id, String title, String message,String okTitle, String cancleTitle) {
        ConfirmRetryDialog dialog = new ConfirmRetryDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_ID, id);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_OK_TITLE, okTitle);
        args.putString(KEY_CANCEL_TITLE, cancleTitle);
        dialog.setArguments(args);

        return dialog;
    }
    
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Read once here and captured by both listeners below.
		int id = args.getInt(KEY_DIALOG_ID);
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.frament_retry_layout, null);
        ((TextView) view.findViewById(R.id.confirm_message)).setText(args.getString(KEY_MESSAGE));
        ((TextView) view.findViewById(R.id.confirm_title)).setText(args.getString(KEY_TITLE));
        
        Button okButton = (Button) view.findViewById(R.id.finish);
        okButton.setText(args.getString(KEY_OK_TITLE));
        // Confirm and dismiss use separate listener types, each bound to this dialog and the same
        // id.
        okButton.setOnClickListener(new RetryConfirmClickListener(this,id));
        
        Button cancleButton = (Button) view.findViewById(R.id.cancle);
        cancleButton.setText(args.getString(KEY_CANCEL_TITLE));
        cancleButton.setOnClickListener(new RetryDismissClickListener(this,id));
		Dialog dialog = new AlertDialog.Builder(getActivity())
		.setView(view)
		.create();
		// Outside taps are ignored, so the user has to pick a button; back is not blocked here.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
    }
}
