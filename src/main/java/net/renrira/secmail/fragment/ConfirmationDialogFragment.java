/*
 * Delete-confirmation dialog built from the standard AlertDialog title, message and positive and
 * negative buttons. Only the message comes from the caller; the title and button labels are fixed
 * string resources stored as ints in the arguments. Each button's handler is built with this
 * fragment.
 */
package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import net.renrira.secmail.R;

public class ConfirmationDialogFragment extends DialogFragment {

    public static final String TAG = "ConfirmationDialogFragment";

    private final static String KEY_TITLE = "title";
    private final static String KEY_MESSAGE = "message";
    private final static String KEY_CONFIRM_BUTTON = "confirm_button";
    private final static String KEY_CANCEL_BUTTON = "cancle_button";

    public static ConfirmationDialogFragment newInstance(String message) {
        ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        // Stored as resource ids with putInt and read back with getInt, so both sides must agree
        // on the type.
        args.putInt(KEY_TITLE, R.string.dialog_confirm_delete_title);
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_CONFIRM_BUTTON, R.string.dialog_confirm_delete_confirm_button);
        args.putInt(KEY_CANCEL_BUTTON, R.string.dialog_confirm_delete_cancel_button);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();

        // The int overloads resolve the resource ids when the dialog is built, in the current
        // locale.
        dialogBuilder.setTitle(args.getInt(KEY_TITLE));
        dialogBuilder.setMessage(args.getString(KEY_MESSAGE));

        dialogBuilder.setPositiveButton(args.getInt(KEY_CONFIRM_BUTTON),
                new ConfirmPositiveClickListener(this));

        dialogBuilder.setNegativeButton(args.getInt(KEY_CANCEL_BUTTON),
                new ConfirmNegativeClickListener(this));

      // Cancel-on-outside-touch is left at the AlertDialog default.
      return dialogBuilder.create();
	        
    }
}
