/*
 * Runs the dialog for starting two-factor checking. The user enters an 11-digit phone number, a
 * verification code, and the account's ibc password unless one came in the arguments. The
 * send-code button validates the phone and password, locks the phone field and the button, and
 * starts TwoFactorSendCodeTask. The finish button validates every field and passes them to the
 * activity's BindResultListener. The forgot button starts or restarts an IbcForgetPwdTaskFragment
 * that targets this fragment. Its onForgetPwdResult callback opens IbcResetPasswordDialogFragment,
 * deferring the show while the state is saved and replaying it in onResume.
 */
package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.view.ToastHelper;

public class StartTwoFactorDialogFrament extends DialogFragment implements
		OnClickListener, ForgetPwdResultListener {

	private static final String FORGET_PWD_TASK_TAG = "tag_forget_pwd_task_fragment";
	private static final String RESET_PWD_DIALOG_TAG = "tag_reset_pwd_dialog_fragment";
	EditText phoneEdit;
	private static final String ACCOUNT_UUID_KEY = "account_uuid";
	private Account account;
	private static final String PASSWORD_KEY = "ibc_passwd";
	private String ibcPassword;
	private EditText ibcPasswordEdit;
	private EditText verificationCodeEdit;
	Button sendCodeButton;
	private Button finishButton;
	private Button cancelButton;
	private TableRow passwordRow;
	private Button forgetButton;
	private IbcForgetPwdTaskFragment forgetPwdTask;
	private String resetCode;
	/**
	 * Set in onSaveInstanceState and cleared in onResume. A commit after the state is saved
	 * throws, so while this is true showResetPasswordDialog only records pendingTag.
	 */
	private boolean paused = false;
	/**
	 * Holds the tag of a reset dialog requested while paused. onResume shows it once and then
	 * clears it.
	 */
	private String pendingTag;
	String phone;

	public static StartTwoFactorDialogFrament newInstance(String accountUuid,
			String ibcPassword) {
		StartTwoFactorDialogFrament frament = new StartTwoFactorDialogFrament();
		Bundle bundle = new Bundle();
		bundle.putString(ACCOUNT_UUID_KEY, accountUuid);
		bundle.putString(PASSWORD_KEY, ibcPassword);
		frament.setArguments(bundle);
		return frament;
	}

	/**
	 * Validates in this order: phone not empty, phone exactly 11 digits, password not empty. Each
	 * failure shows a toast and returns before anything is locked or started. A password from the
	 * arguments takes precedence over the field, which is hidden in that case.
	 */
	private void sendVerificationCode() {
		String mobile = phoneEdit.getText().toString().trim();
		String passWord = null;
		if (TextUtils.isEmpty(ibcPassword)) {
			passWord = ibcPasswordEdit.getText().toString().trim();
		} else {
			passWord = ibcPassword;
		}
		if (TextUtils.isEmpty(mobile)) {
			ToastHelper.getInstance(getActivity()).showShortResource(R.string.mobile_need);
			return;
		}
		// "[0-9]*" used with matches() requires every character to be a digit. Together with the
		// length check, "12345678901" passes, while "1234567890" (10 characters) and "1234567890a"
		// fail.
		Matcher matcher = Pattern.compile("[0-9]*").matcher(mobile);
		if (mobile.length() != 11 || !matcher.matches()) {
			ToastHelper.getInstance(getActivity()).showShortResource(R.string.mobile_error);
			return;
		}
		if (TextUtils.isEmpty(passWord)) {
			ToastHelper.getInstance(getActivity()).showShortResource(R.string.ibc_password_need);
			return;
		}
		// Locking the phone field and the button prevents a second request with a different
		// number. Both fields are package-visible, so TwoFactorSendCodeTask, which receives this
		// fragment, can reach them.
		phoneEdit.setEnabled(false);
		sendCodeButton.setEnabled(false);
		sendCodeButton.setBackgroundResource(R.drawable.send_code_selected);
		// THREAD_POOL_EXECUTOR runs the request alongside other AsyncTasks instead of queueing it
		// behind them on the serial executor.
		new TwoFactorSendCodeTask(this).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, account.getEmail(),
				passWord, mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code:
			// 获取验证码
			String ibcPasswd = null;
			String phone = phoneEdit.getText().toString().trim();
			// Same source rule as elsewhere: a password passed in the arguments wins, and
			// otherwise the typed one is used.
			if (TextUtils.isEmpty(ibcPassword)) {
				ibcPasswd = ibcPasswordEdit.getText().toString().trim();
			} else {
				ibcPasswd = ibcPassword;
			}
			if (TextUtils.isEmpty(phone)) {
				ToastHelper.getInstance(getActivity()).showShortResource(R.string.mobile_need);
				return;
			}
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher matcher = pattern.matcher(phone);
			if (phone.length() != 11 || !matcher.matches()) {
				ToastHelper.getInstance(getActivity()).showShortResource(R.string.mobile_error);
				return;
			}
			if (TextUtils.isEmpty(ibcPasswd)) {
				ToastHelper.getInstance(getActivity()).showShortResource(R.string.ibc_password_need);
				return;
			}
			phoneEdit.setEnabled(false);
			sendCodeButton.setEnabled(false);
			sendCodeButton.setBackgroundResource(R.drawable.send_code_selected);
			new TwoFactorSendCodeTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, account.getEmail(),
					ibcPasswd, phone);
			break;
		case R.id.finish:

			String mobile = phoneEdit.getText().toString().trim();
			String passWord = null;
			if (TextUtils.isEmpty(ibcPassword)) {
				passWord = ibcPasswordEdit.getText().toString().trim();
			} else {
				passWord = ibcPassword;
			}
			String code = verificationCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				ToastHelper.getInstance(getActivity()).showShortResource(R.string.mobile_need);
				return;
			}
			Pattern compile = Pattern.compile("[0-9]*");
			Matcher matcher2 = compile.matcher(mobile);
			if (mobile.length() != 11 || !matcher2.matches()) {
				ToastHelper.getInstance(getActivity()).showShortResource(R.string.mobile_error);
				return;
			}
			if (TextUtils.isEmpty(passWord)) {
				ToastHelper.getInstance(getActivity()).showShortResource(R.string.ibc_password_need);
				return;
			}
			// The code is checked last, so a missing phone or password is reported before a
			// missing code.
			if (TextUtils.isEmpty(code)) {
				ToastHelper.getInstance(getActivity()).showShortResource(R.string.code_need);
				return;
			}

			// 短信二次验证
			if (getActivity() instanceof BindResultListener) {
				BindResultListener listener = (BindResultListener) getActivity();
				listener.onBindResult(account.getEmail(), passWord, mobile, code);
			}
			break;
		case R.id.txv_forget:
			FragmentManager fm = getFragmentManager();
			// Looking the task fragment up by tag reuses one that was already added instead of
			// adding a second one.
			forgetPwdTask = (IbcForgetPwdTaskFragment) fm
					.findFragmentByTag(FORGET_PWD_TASK_TAG);
			if (forgetPwdTask == null) {
				forgetPwdTask = new IbcForgetPwdTaskFragment();
				Bundle bundle = new Bundle();
				bundle.putString(ACCOUNT_UUID_KEY, account.getUuid());
				forgetPwdTask.setArguments(bundle);
				// The target points the task at this dialog. onDestroy clears it so the task no
				// longer refers to a destroyed fragment.
				forgetPwdTask.setTargetFragment(this, 1);
				fm.beginTransaction()
						.add(forgetPwdTask, FORGET_PWD_TASK_TAG).commit();
			} else {
				// 更新target
				forgetPwdTask.setTargetFragment(this, 1);
				// A fragment that already exists is retargeted to this instance and restarted with
				// startTask. A newly added one is only committed here.
				forgetPwdTask.startTask();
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
		ibcPassword = arguments.getString(PASSWORD_KEY);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_start_two_factor, null);
		phoneEdit = (EditText) view.findViewById(R.id.phone);
		passwordRow = (TableRow) view.findViewById(R.id.tableRow2);
		ibcPasswordEdit = (EditText) view.findViewById(R.id.ibc_password);
		verificationCodeEdit = (EditText) view
				.findViewById(R.id.verification_code);
		sendCodeButton = (Button) view.findViewById(R.id.send_code);
		finishButton = (Button) view.findViewById(R.id.finish);
		cancelButton = (Button) view.findViewById(R.id.cancle);
		forgetButton = (Button) view.findViewById(R.id.txv_forget);
		if (!TextUtils.isEmpty(ibcPassword)) {
			passwordRow.setVisibility(View.GONE);
		}
		sendCodeButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		forgetButton.setOnClickListener(this);
		Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view)
				.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void showResetPasswordDialog(String tag) {
		// While paused, the request is stored in pendingTag and replayed by onResume instead of
		// being committed after the state is saved.
		if (paused) {
			pendingTag = tag;
			return;
		}
		DialogFragment oldFragment = (DialogFragment) getFragmentManager().findFragmentByTag(
				RESET_PWD_DIALOG_TAG);
		// The lookup always uses RESET_PWD_DIALOG_TAG, and every path shown passes that same tag
		// to show(), so at most one reset dialog is added at a time.
		if (oldFragment == null) {
			IbcResetPasswordDialogFragment fragment = IbcResetPasswordDialogFragment
					.newInstance(account.getUuid(), resetCode, 1);
			FragmentManager fm = getFragmentManager();
			fragment.show(fm, tag);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The task fragment can outlive this dialog, so its target is cleared to stop it calling
		// back into a destroyed fragment.
		if (forgetPwdTask != null) {
			forgetPwdTask.setTargetFragment(null, -1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// Shows a reset dialog that was deferred while paused, then clears pendingTag so it is
		// shown only once.
		if (!StringUtils.isEmpty(pendingTag)) {
			showResetPasswordDialog(pendingTag);
			pendingTag = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Set after super has saved the state, marking that fragment commits are no longer allowed
		// until onResume.
		paused = true;
	}

	/**
	 * Uses the same find-or-add logic as the txv_forget branch of onClick.
	 */
	private void startForgetPwdTask() {
		FragmentManager fm = getFragmentManager();
		forgetPwdTask = (IbcForgetPwdTaskFragment) fm
				.findFragmentByTag(FORGET_PWD_TASK_TAG);
		if (forgetPwdTask == null) {
			forgetPwdTask = new IbcForgetPwdTaskFragment();
			Bundle bundle = new Bundle();
			bundle.putString(ACCOUNT_UUID_KEY, account.getUuid());
			forgetPwdTask.setArguments(bundle);
			forgetPwdTask.setTargetFragment(this, 1);
			fm.beginTransaction()
					.add(forgetPwdTask, FORGET_PWD_TASK_TAG).commit();
		} else {
			forgetPwdTask.setTargetFragment(
					StartTwoFactorDialogFrament.this, 1);
			forgetPwdTask.startTask();
		}
	}

	@Override
	public final void onForgetPwdResult(int status, String resultCode,
			String errorMsg) {
		// Status 1 stores the reset code and opens the reset dialog. Any other status shows
		// errorMsg as a toast, or fixed fallback text when errorMsg is null.
		switch (status) {
		case 1:
			resetCode = resultCode;
			showResetPasswordDialog(RESET_PWD_DIALOG_TAG);
			break;
		default:
			ToastHelper.getInstance(getActivity()).showShort(
					errorMsg == null ? "未知错误" : errorMsg);
			break;
		}
	}

}
