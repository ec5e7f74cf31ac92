/*
 * Collects a new password, entered twice, and for status 8 also a mobile code. It then resets the
 * password of the account whose uuid is in the arguments through a retained
 * IbcResetPasswrodTaskFragment. validateInputs gates both the send-code button, which runs
 * SendCodeTask for the account's email, and the finish button. The task fragment is found by tag
 * or created and targets this dialog with request code 2. It reports through
 * onResetPasswordResult, which on success replaces this dialog with a confirmation dialog. Status
 * 1 hides the mobile code row and resets without one.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.helper.EmailPatterns;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.view.ToastHelper;

public class IbcResetPasswordDialogFragment extends DialogFragment implements View.OnClickListener, ResetPasswordListener {
    String pendingAccount;
    private Account account;
    private String emailCode;
    /**
     * 1 resets without a mobile code and 8 requires one; submitReset does nothing for any other
     * value.
     */
    private int status;
    private Button finishButton;// 完成按钮
    private Button cancelButton;// 取消按钮
    private EditText passwordInput;// 密码输入框
    private TextView userIdText;// 要重置密码的用户名
    private EditText rePasswordInput;// 再次输入密码框
    private EditText mobileCodeInput;// 重置凭证输入框
    private TableRow mobileCodeRow;//手机验证码区域
    Button sendCodeButton;// 发送凭证按钮
    /**
     * Copied from the input only after validation passes, and read by startResetTask when it
     * builds the task arguments.
     */
    private String newPassword;
    private String mobileCode;
    private IbcResetPasswrodTaskFragment resetTask;
    private static final String TASK_FRAGMENT_TAG = "tag_ibc_reset_password_task_fragment";
    private static final String RESET_OK_TAG = "tag_dialog_reset_ok";
    private static final String ARG_ACCOUNT_UUID = "account_uuid";
    private static final String ARG_EMAIL_CODE = "email_code";
    private static final String ARG_STATUS = "status";
    private static final int STATUS_DIRECT_RESET = 1;

    /**
     * Inclusive bounds on the trimmed new password: 6 and 16 characters pass, 5 and 17 fail.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 16;

    public static IbcResetPasswordDialogFragment newInstance(String accountUuid, String emailCode, int status) {
        IbcResetPasswordDialogFragment fragment = new IbcResetPasswordDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_ACCOUNT_UUID, accountUuid);
        arguments.putString(ARG_EMAIL_CODE, emailCode);
        arguments.putInt(ARG_STATUS, status);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 将发送验证码请求字符串发给服务器
     */
    private void sendEmailCode() {
        // Both fields are validated first, so a code is requested only for a password that
        // validateInputs accepts.
        String newPassword = passwordInput.getText().toString().trim();
        String rePassword = rePasswordInput.getText().toString().trim();

        if (validateInputs(newPassword, rePassword)) {
            // Disabling the button stops further taps from starting more SendCodeTask runs.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.send_code_selected);
            new SendCodeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    account.getEmail());
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, so at most one toast appears. The
     * checks are: length 6 to 16, both entries equal, not equal to the username parsed from the
     * account's store URI, and a match of PASSWORD_PATTERN. For example "abc12" fails on length,
     * and "abc123" against "abc124" fails on the repeat check.
     */
    private boolean validateInputs(String newPassword, String rePassword) {
        boolean resetValidResult = true;
        int passwordLength = newPassword.length();
        Activity activity = getActivity();
        // Parsed on every call, even though its username is compared only after the length and
        // repeat checks pass.
        AccountInfo accountInfo = AccountInfoLoader.parseStoreUri(account.getStoreUri());

        if (passwordLength >= MIN_PASSWORD_LENGTH && passwordLength <= MAX_PASSWORD_LENGTH) {
            resetValidResult = true;
        } else {
            resetValidResult = false;
            if (activity != null) {
                ToastHelper.getInstance(getActivity()).showShortResource(R.string.ibc_password_strict);
            }
        }

        if (resetValidResult && !newPassword.equals(rePassword)) {
            // 两次输入密码不一致，返回false
            resetValidResult = false;
            if (activity != null) {
                ToastHelper.getInstance(getActivity()).showShortResource(R.string.ibc_password_repeat_error);
            }
        } else if (resetValidResult && newPassword.equals(accountInfo.username)) {
            resetValidResult = false;
            if (activity != null) {
                ToastHelper.getInstance(getActivity()).showShortResource(R.string.ibc_password_equal_to_account_error);
            }
        }

        // 校验密码格式
        if (resetValidResult && !EmailPatterns.PASSWORD_PATTERN.matcher(newPassword).matches()) {
            resetValidResult = false;
            if (activity != null) {
                ToastHelper.getInstance(getActivity()).showShortResource(R.string.ibc_password_format_error);
            }
        }

        return resetValidResult;
    }

    /**
     * 提交重置密码请求
     */
    private void submitReset() {
        String newPassword = passwordInput.getText().toString().trim();
        String rePassword = rePasswordInput.getText().toString().trim();
        // Read even for status 1, where its row is hidden, but stored only in the status 8 branch.
        String mobileCode = mobileCodeInput.getText().toString().trim();

        if (validateInputs(newPassword, rePassword)) {
            this.newPassword = newPassword;
            switch (status) {
                case 1:
                    startResetTask();
                    break;
                case 8:
                    // For status 8 an empty or all-space code stops the reset with a toast and
                    // keeps the dialog open.
                    if (StringUtils.isEmpty(mobileCode)) {
                        ToastHelper.getInstance(getActivity()).showShortResource(R.string.code_need);
                    } else {
                        this.mobileCode = mobileCode;
                        startResetTask();
                    }
                    break;
            }
        }
    }

    private void startResetTask() {
        FragmentManager fm = getFragmentManager();
        // A task from an earlier submit is reused by tag, so a second tap does not add a second
        // task fragment.
        resetTask = (IbcResetPasswrodTaskFragment)
                fm.findFragmentByTag(TASK_FRAGMENT_TAG);
        if (resetTask == null) {
            resetTask = new IbcResetPasswrodTaskFragment();

            Bundle args = new Bundle();
            args.putString("account_uuid", account.getUuid());
            args.putString("new_password", newPassword);
            args.putString("email_code", emailCode);
            args.putString("mobile_code", mobileCode);
            args.putInt("status", status);
            resetTask.setArguments(args);
            // Request code 2 and this target are how the task reaches onResetPasswordResult here.
            resetTask.setTargetFragment(this, 2);
            fm.beginTransaction()
                    .add(resetTask, TASK_FRAGMENT_TAG)
                    .commit();
        } else {
            resetTask.setTargetFragment(this, 2);
            // The reused task gets the values as parameters, because its arguments Bundle still
            // holds the values from the submit that created it.
            resetTask.startReset(account.getEmail(), newPassword, emailCode, mobileCode, status);
        }

    }

    @Override
    public final void onResetPasswordResult(int resultCode, String errorMessage) {
        switch (resultCode) {
            case 1:// 证书重置申请成功
                // This dialog is dismissed first, then the success dialog is shown through the
                // same FragmentManager under RESET_OK_TAG.
                dismiss();
                CustomAlertDialog.newInstance(
                        1,
                        getResources().getString(R.string.ibc_reset_success_title),
                        getResources().getString(R.string.ibc_reset_success_detail),
                        getResources().getString(R.string.confirm))
                        .show(getFragmentManager(), RESET_OK_TAG);
                break;

            default:
                ToastHelper toastHelper = ToastHelper.getInstance(getActivity());
                // Any result other than 1 shows the task's message as given and leaves the dialog
                // open for another try.
                toastHelper.showShort(errorMessage);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:
                sendEmailCode();
                break;

            case R.id.finish:
                submitReset();
                break;

            case R.id.cancle:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        AccountManager accountManager = AccountManager.getInstance(getActivity());
        // account is used later in onCreateDialog, validateInputs and startResetTask, so the uuid
        // must resolve to an account.
        account = accountManager.getAccount(arguments.getString(ARG_ACCOUNT_UUID));
        emailCode = arguments.getString(ARG_EMAIL_CODE);
        status = arguments.getInt(ARG_STATUS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_ibc_reset_password, null, false);

        userIdText = (TextView) rootView.findViewById(R.id.ibc_userId);
        passwordInput = (EditText) rootView.findViewById(R.id.ibc_password);
        rePasswordInput = (EditText) rootView.findViewById(R.id.ibc_re_password);
        mobileCodeInput = (EditText) rootView.findViewById(R.id.ibc_reset_mobile_code);
        mobileCodeRow = (TableRow) rootView.findViewById(R.id.mobile_code_container);
        finishButton = (Button) rootView.findViewById(R.id.finish);
        cancelButton = (Button) rootView.findViewById(R.id.cancle);
        sendCodeButton = (Button) rootView.findViewById(R.id.send_code);

        userIdText.setText(account.getEmail());
        // The mobile code row is hidden only for status 1; status 8 and any other value keep it
        // visible.
        if (status == 1) {
            mobileCodeRow.setVisibility(View.GONE);
        }

        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        Dialog d = new AlertDialog.Builder(getActivity()).setView(rootView).create();
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resetTask != null) {
            // Drops the retained task's reference to this destroyed dialog; -1 marks that no
            // request is pending.
            resetTask.setTargetFragment(null, -1);
        }
    }

}
