package net.renrira.secmail.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;

/**
 * Tells the user that the address already belongs to a set-up account.
 */
public class DuplicateAccountDialogFragment extends DialogFragment {
    private static final String ARG_ACCOUNT_UUID = "existingUuid";

    public static DuplicateAccountDialogFragment newInstance(String existingUuid) {
        DuplicateAccountDialogFragment f = new DuplicateAccountDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_ACCOUNT_UUID, existingUuid);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Account existing = AccountManager.getInstance(getActivity())
                .getAccount(getArguments().getString(ARG_ACCOUNT_UUID));
        String name = existing == null ? "" : existing.getEmail();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.account_duplicate_dlg_title)
                .setMessage(getString(R.string.account_duplicate_dlg_message_fmt, name))
                .setPositiveButton(R.string.okay_action, new DuplicateAccountOkListener(this))
                .create();
    }
}
