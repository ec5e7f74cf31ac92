/*
 * Shows an email address with its display name and a button to write to it. newInstance stores
 * only the account UUID and the serialized Address, using the default account's UUID when no
 * account is given. onCreateDialog looks the account up again by that UUID.
 */
package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.helper.ContactsHelper;
import net.renrira.secmail.store.Address;

public class ViewEmailAddressDialogFragment extends DialogFragment {

    public static final String TAG = "ViewEmailAddressDialogFragment";

    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_ADDRESS = "address";

    Account account;

    private TextView nameText;
    private TextView addressText;
    private Button sendButton;

    public ViewEmailAddressDialogFragment() {
    }

    public static ViewEmailAddressDialogFragment newInstance(Context context, Account account, Address address) {
        ViewEmailAddressDialogFragment fragment = new ViewEmailAddressDialogFragment();

        // A null account is replaced by the default account's UUID, so getDefaultAccount must
        // return an account in that case.
        String accountUuid = account == null ? AccountManager.getInstance(context).getDefaultAccount().getUuid() : account.getUuid();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, accountUuid);
        args.putSerializable(ARG_ADDRESS, address);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arg = getArguments();
        String accountUuid = arg.getString(ARG_ACCOUNT);
        Address address = (Address) arg.getSerializable(ARG_ADDRESS);

        // The account is resolved from the stored UUID each time the dialog is built, not kept as
        // an object in the arguments.
        account = AccountManager.getInstance(getActivity()).getAccount(accountUuid);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_view_email_address, null);

        nameText = (TextView) view.findViewById(R.id.emailNameText);
        addressText = (TextView) view.findViewById(R.id.emailAddressText);
        sendButton = (Button) view.findViewById(R.id.sendToAddress);

        // Contact lookup is optional. When it is disabled, toDisplayText receives a null helper.
        ContactsHelper contactsHelper = null;
        if (Secmail.isContactLookupEnabled()) {
            contactsHelper = ContactsHelper.getInstance(getActivity());
        }

        // The address is wrapped in a one-element array because toDisplayText takes an array of
        // addresses.
        CharSequence name = Address.toDisplayText(new Address[] { address }, contactsHelper);

        nameText.setText(name);
        addressText.setText(address.getAddress());

        sendButton.setOnClickListener(new ComposeAddressClickListener(this, address));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        AlertDialog dialog = builder.create();
        // Unlike the update dialog, this one closes on an outside tap.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}
