package net.renrira.secmail.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import net.renrira.secmail.R;

/**
 * Tells the user that the address already belongs to a set-up account.
 */
public class DuplicateAccountDialogFragment extends DialogFragment {
    private static final String ARG_ADDRESS = "existingAddress";

    /**
     * existingAddress: what CacheUtils.findAccountUuid found, the address of the set-up account.
     */
    public static DuplicateAccountDialogFragment newInstance(String existingAddress) {
        DuplicateAccountDialogFragment f = new DuplicateAccountDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_ADDRESS, existingAddress);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = getArguments().getString(ARG_ADDRESS);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.account_duplicate_dlg_title)
                .setMessage(getString(R.string.account_duplicate_dlg_message_fmt, name))
                .setPositiveButton(R.string.okay_action, new DuplicateAccountOkListener(this))
                .create();
    }
}
