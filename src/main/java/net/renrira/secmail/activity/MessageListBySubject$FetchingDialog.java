/*
 * Shows an indeterminate progress dialog whose text is picked from an action code, and cancels the
 * activity's fetch task when the user backs out or presses its cancel button. The action code is
 * stored as the target request code through setTargetFragment(null, action), so it survives
 * recreation without an argument bundle. onCreateDialog turns the code into text unless a saved or
 * already set message exists. updateMessage changes the text of a shown dialog, and
 * onSaveInstanceState keeps the current text for the next onCreateDialog.
 */
package net.renrira.secmail.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import net.renrira.secmail.R;

public class MessageListBySubject$FetchingDialog extends DialogFragment {
	public static final String TAG = "FetchingDialog";
    private final String PROGRESS_KEY = "FetchingDialog.Progress";

    private String progressMessage;

    public MessageListBySubject$FetchingDialog() {}

    public static MessageListBySubject$FetchingDialog newInstance(int action) {
    	MessageListBySubject$FetchingDialog d = new MessageListBySubject$FetchingDialog();
        // No target fragment is set; only the request code is kept, and onCreateDialog reads it
        // back through getTargetRequestCode.
        d.setTargetFragment(null, action);
        return d;
    }

    /**
     * Code 0 maps to the fetching-certificate text and any other code to the generic text; for
     * example action 5 yields R.string.error_unsettled.
     */
    private String getMessageForAction(int action) {
        int messageId;
        switch (action) {
            case 0:
                messageId = R.string.fetching_certificate; 
                break;
            default:
                messageId = R.string.error_unsettled; 
                break;
        }

        // Needs an attached activity, because getActivity supplies the string lookup.
        return getActivity().getString(messageId);
    }

    public final void updateMessage(int action) {
        progressMessage = getMessageForAction(action);
        // ProgressDialog extends AlertDialog, so the cast holds. Before the dialog exists
        // getDialog is null and only the field changes, and onCreateDialog then keeps that text.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null && progressMessage != null) {
            alertDialog.setMessage(progressMessage);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside touch cancels the fetch through the activity; the activity may
        // already be detached, hence the null check.
        MessageListBySubject activity = (MessageListBySubject) getActivity();
        if (activity != null) {
            activity.cancelTaskFragment();
        }

        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        // A saved message wins. If there is none, text set by updateMessage before creation is
        // kept, and only when both are missing is the text derived from the request code.
        if (savedInstanceState != null) {
            progressMessage = savedInstanceState.getString(PROGRESS_KEY);
        }
        if (progressMessage == null) {
            progressMessage = getMessageForAction(getTargetRequestCode());
        }

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(progressMessage);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel_action),
        				new FetchingDialogClickListener(this));

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the current text makes a recreated dialog show the latest step rather than the
        // text of its starting action.
        outState.putString(PROGRESS_KEY, progressMessage);
    }
}
