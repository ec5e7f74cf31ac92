/*
 * Collects and confirms a new password and hands it to the hosting activity, along with the
 * account's email and its ibc guid. onCreate looks up the account by the uuid in the arguments and
 * makes sure it has a guid, generating and saving a random one the first time. onCreateDialog
 * shows the repeat-password row and hides the register-info and forgotten-password rows. The
 * finish button runs validateInput and, when it passes, dismisses the dialog and calls
 * CredentialsListener.onServerConfigured on the activity.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.helper.EmailPatterns;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.view.ToastHelper;

public class RegisterRequestIbcDialogFragment extends DialogFragment implements
		OnClickListener {
	private static final String ACCOUNT_UUID_KEY = "account_uuid";

	private static final int MIN_PASSWORD_LENGTH = 6;

	private static final int MAX_PASSWORD_LENGTH = 16;
	private String userId;
	private String uuid;
	private TextView userIdText;
	private EditText passwordEdit;
	private EditText rePasswordEdit;
	private Button finishButton;
	private Button cancelButton;
	private TextView messageText;
	private View rePasswordContainer;
	private Account account;

	public static RegisterRequestIbcDialogFragment newInstance(
			String accountUuid) {
		final RegisterRequestIbcDialogFragment fragment = new RegisterRequestIbcDialogFragment();
		final Bundle args = new Bundle();
		args.putString(ACCOUNT_UUID_KEY, accountUuid);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Checks run in this order: trimmed length from 6 to 16, match with the repeat field,
	 * difference from the username parsed from the store URI, then PASSWORD_PATTERN. Only the
	 * first failure produces a toast. For example, a 5-character password fails the length check,
	 * and a mismatched repeat is not reported. No toast is shown if the fragment is detached.
	 */
	private boolean validateInput() {
		boolean validated = true;
		String password = passwordEdit.getText().toString().trim();
		String rePassword = rePasswordEdit.getText().toString().trim();
		int length = password.length();
		Activity activity = getActivity();
		// This local variable shadows the account field. It holds the info parsed from the
		// account's store URI, and its username is compared with the password below.
		AccountInfo account = AccountInfoLoader.parseStoreUri(this.account
				.getStoreUri());
		if (length < MIN_PASSWORD_LENGTH || length > MAX_PASSWORD_LENGTH) {
			if (activity != null)
				ToastHelper.getInstance(getActivity()).showShortResource(
						R.string.ibc_password_strict);
			validated = false;
		} else if (!password.equals(rePassword)) {
			if (activity != null)
				ToastHelper.getInstance(getActivity()).showShortResource(
						R.string.ibc_password_repeat_error);
			validated = false;
		} else if (password.equals(account.username)) {
			if (activity != null)
				ToastHelper.getInstance(getActivity()).showShortResource(
						R.string.ibc_password_equal_to_account_error);
			validated = false;
		}
		// The pattern check runs only when the earlier checks passed, so the user sees at most one
		// toast per attempt.
		if (validated && !EmailPatterns.PASSWORD_PATTERN.matcher(password).matches()) {
			if (activity != null)
				ToastHelper.getInstance(getActivity()).showShortResource(
						R.string.ibc_password_format_error);
			validated = false;
		}
		return validated;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			boolean validated = validateInput();
			if (validated) {
				dismiss();
				// The hosting activity must implement CredentialsListener, or this cast throws.
				// The null check only covers a fragment that is no longer attached.
				CredentialsListener listener = (CredentialsListener) getActivity();
				if (listener != null) {
					// The password is read and trimmed the same way validateInput did, so the
					// value passed on is the one that was checked.
					String password = passwordEdit.getText().toString().trim();
					listener.onServerConfigured(userId, password, uuid);
				}
			}
			break;
		case R.id.cancle:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		account = AccountManager.getInstance(getActivity()).getAccount(
				arguments.getString(ACCOUNT_UUID_KEY));
		userId = account.getEmail();
		uuid = account.getIbcGuid();
		// The guid is generated once and saved immediately, so later registrations and recreated
		// dialogs for this account reuse the same id.
		if (StringUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			account.setIbcGuid(uuid);
			account.save(AccountManager.getInstance(getActivity()));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_login_ibc_server, null, false);
		messageText = (TextView) view.findViewById(R.id.message_content);
		messageText.setText(R.string.ibc_register_title);
		userIdText = (TextView) view.findViewById(R.id.ibc_userId);
		passwordEdit = (EditText) view.findViewById(R.id.ibc_password);
		rePasswordEdit = (EditText) view.findViewById(R.id.ibc_re_password);
		rePasswordContainer = view.findViewById(R.id.re_password_container);
		finishButton = (Button) view.findViewById(R.id.finish);
		cancelButton = (Button) view.findViewById(R.id.cancle);
		((LinearLayout) view.findViewById(R.id.register_info_container)).setVisibility(
				View.GONE);
		rePasswordContainer.setVisibility(View.VISIBLE);
		view.findViewById(R.id.forget_passwd_container).setVisibility(
				View.GONE);
		userIdText.setText(userId);
		finishButton.setText(getString(R.string.ibc_register_btn));
		finishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view)
				.create();
		// Touching outside closes the dialog without calling the listener, just like the cancel
		// button.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

}
