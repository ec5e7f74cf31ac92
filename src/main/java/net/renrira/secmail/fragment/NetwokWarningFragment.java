/*
 * Shows a warning dialog whose message includes dataUsage, with confirm and cancel buttons built
 * from a custom layout. newInstance puts the account, usage text and ConfirmListener in static
 * fields before the framework creates the dialog. onCreate falls back to the uuid in the arguments
 * when the static account is null, and onCreateDialog builds the message from dataUsage. Both
 * buttons dismiss the dialog and save the account, but only the confirm button calls the listener.
 */
package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;

public class NetwokWarningFragment extends DialogFragment implements OnClickListener {
	private static ConfirmListener callback;
	private Button finishButton;
	private Button cancelButton;
	private TextView infoText;
	private static String dataUsage;
	private CheckBox checkBox;
	static Account account;
	private View infoContainer;

	/**
	 * The account, usage text and listener go into static fields, so every instance shares them
	 * and a newer call replaces the values of any earlier dialog still showing. The account's uuid
	 * also goes into the arguments, from which a dialog that the system restores after its process
	 * was gone finds the account again.
	 */
	public static NetwokWarningFragment newInstance(Account account2,
			String dataUsage2, ConfirmListener confirmListener) {
		NetwokWarningFragment.dataUsage = dataUsage2;
		NetwokWarningFragment.account = account2;
		callback = confirmListener;
		NetwokWarningFragment fragment = new NetwokWarningFragment();
		Bundle args = new Bundle();
		args.putString("account_uuid", account2.getUuid());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static fields are not restored when the process is recreated, so the account may be null
		// here and is looked up again from the uuid in the arguments. An account left in the field
		// by an earlier newInstance call is kept as it is.
		if (account == null) {
			account = AccountManager.getInstance(getActivity()).getAccount(getArguments().getString("account_uuid"));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.network_warning, null);
		finishButton = (Button) view.findViewById(R.id.finish);
		cancelButton = (Button) view.findViewById(R.id.cancle);
		infoText = (TextView) view.findViewById(R.id.register_info);
		infoText.setText("您当前是2G/3G网络，查看此邮件需要数据流量" + dataUsage+"，是否继续查看加密邮件内容?");
		infoContainer = view.findViewById(R.id.register_info_container);
		checkBox = (CheckBox) view.findViewById(R.id.cb_netwrok_warning);
		checkBox.setOnCheckedChangeListener(new NetworkWarningCheckListener(
				this));
		finishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view)
				.create();
		// Touching outside cancels the dialog without going through onClick, so in that case the
		// account is not saved and the listener is not called.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private void hideInfoContainer() {
		infoContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			dismiss();
			// The save goes through Secmail.appContext rather than getActivity(), so it does not
			// depend on the fragment still being attached once dismiss() has run.
			account.save(AccountManager.getInstance(Secmail.appContext));
			// callback is static, so it is null when the dialog is restored in a process where
			// newInstance never ran.
			if (callback != null) {
				callback.onConfirmed();
			}
			break;
		case R.id.cancle:
			dismiss();
			account.save(AccountManager.getInstance(Secmail.appContext));
			break;
		default:
			break;
		}
	}

}
