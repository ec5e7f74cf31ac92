/*
 * Shows a dialog that asks for the password of a fixed user id and passes it to the hosting
 * activity through IbcLoginCallback. The activity gets onServerChosen when onCreate found a
 * matching MemberInfo in the static account list, and onCredentialsEntered otherwise. The
 * forget-password button starts or reuses a retained IbcForgetPwdTaskFragment that targets this
 * dialog and reports back through onForgetPwdResult. On success the returned email code opens
 * IbcResetPasswordDialogFragment with status 8. A dialog cannot be shown after state is saved, so
 * the paused flag, set in onSaveInstanceState and cleared in onResume, keeps the reset dialog's
 * tag in pendingTag until the next resume.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.crypto.MemberInfo;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.view.ToastHelper;

public class IbcLoginServerDialogFragment extends DialogFragment implements View.OnClickListener, ForgetPwdResultListener {
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_SHOW_REGISTER = "showRegister";

    /**
     * Inclusive bounds on the trimmed password length checked by validatePassword: 6 and 16 pass,
     * 5 and 17 fail.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;//判断密码长度的上下限
    private static final int MAX_PASSWORD_LENGTH = 16;

    String userId;

    private Account account;
    private String emailCode;
    private String pendingTag;//记录弹出的Dialog本应显示的tag
    private boolean paused = false;//是否暂停
    /**
     * Set in onCreate when the account list holds a matching member; whether it is null alone
     * decides which IbcLoginCallback method receives the password.
     */
    private MemberInfo decryptor;
    /**
     * Static, so every instance shares it: each newInstance call overwrites it, and the boolean
     * overload sets it to null, which leaves decryptor null in the next onCreate.
     */
    private static List accounts;
    /**
     * The list overload always stores true, so only the boolean overload can hide the register
     * link.
     */
    private Boolean showRegister;

    private TextView messageText;
    private TextView userIdText;
    private EditText passwordInput;
    private Button finishButton;
    private Button cancelButton;
    private Button forgetPasswordButton;
    private View registerInfoContainer;
    private TextView registerInfoText;
    /**
     * Kept so onDestroy can clear the target of this retained task, which is found by tag and may
     * outlive the dialog.
     */
    private IbcForgetPwdTaskFragment forgetPwdTask;

    public static IbcLoginServerDialogFragment newInstance(String userId, List accountList) {
        accounts = accountList;
        IbcLoginServerDialogFragment frag = new IbcLoginServerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putBoolean(ARG_SHOW_REGISTER, true);
        frag.setArguments(args);
        return frag;
    }

    public static IbcLoginServerDialogFragment newInstance(String userId, boolean showRegister) {
        accounts = null;
        IbcLoginServerDialogFragment frag = new IbcLoginServerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putBoolean(ARG_SHOW_REGISTER, showRegister);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Shows the reset dialog unless one already exists under RESET_DIALOG_TAG. While paused it
     * only records the tag, and onResume calls back here with it. Status 8 keeps the reset
     * dialog's mobile-code row visible.
     */
    private void showResetPasswordDialog(String tag) {
        if (!paused) {
            DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(IbcResetPasswrodTaskFragment.RESET_DIALOG_TAG);
            if (fragment == null) {
                IbcResetPasswordDialogFragment.newInstance(account.getUuid(), emailCode, 8).show(getFragmentManager(), tag);
            }
        } else {
            pendingTag = tag;
        }
    }

    /**
     * 校验密码
     * @return true 通过, false 不通过
     */
    private boolean validatePassword() {
        boolean passwordValidResult = true;
        // Trims before measuring, so leading and trailing spaces do not count: "  abc123 " has
        // length 6 and passes. onClick trims the same way before sending the password.
        int passwordLength = passwordInput.getText().toString().trim().length();
        Activity activity = getActivity();

        if (passwordLength >= MIN_PASSWORD_LENGTH && passwordLength <= MAX_PASSWORD_LENGTH) {
            passwordValidResult = true;
        } else {
            // The toast needs a context, so it is skipped when the fragment is detached; the
            // result is false either way.
            if (activity != null) {
                ToastHelper.getInstance(getActivity()).showShortResource(R.string.ibc_password_strict);
            }
            passwordValidResult = false;
        }

        return passwordValidResult;
    }

    /**
     * 开启忘记密码的后台任务
     */
    private void startForgetPasswordTask() {
        FragmentManager fm = getFragmentManager();
        // A task left from an earlier tap is looked up by tag and restarted rather than added a
        // second time.
        forgetPwdTask = (IbcForgetPwdTaskFragment) fm.findFragmentByTag("tag_forget_pwd_task_fragment");
        if (forgetPwdTask == null) {
            forgetPwdTask = new IbcForgetPwdTaskFragment();

            Bundle args = new Bundle();
            args.putString("account_uuid", account.getUuid());
            forgetPwdTask.setArguments(args);
            // Request code 1 with this fragment as target is how the task reaches
            // onForgetPwdResult here. Only the reuse branch calls startTask; a new task is just
            // added with its arguments.
            forgetPwdTask.setTargetFragment(this, 1);
            fm.beginTransaction()
                    .add(forgetPwdTask, "tag_forget_pwd_task_fragment")
                    .commit();
        } else {
            // The target is set again because the task found by tag may still point at an earlier
            // instance of this dialog.
            forgetPwdTask.setTargetFragment(this, 1);
            forgetPwdTask.startTask();
        }
    }

    private void hideRegisterInfo() {
        registerInfoContainer.setVisibility(View.GONE);
    }

    @Override
    public final void onForgetPwdResult(int resultCode, String code, String errorMessage) {
        // Result code 1 carries the email code; any other code is shown as a toast, with a fixed
        // Chinese text when the message is null.
        switch (resultCode) {
            case 1:
                emailCode = code;
                showResetPasswordDialog(IbcResetPasswrodTaskFragment.RESET_DIALOG_TAG);
                break;

            default:
                ToastHelper toastHelper = ToastHelper.getInstance(getActivity());
                if (errorMessage == null) {
                    errorMessage = "未知错误";
                }
                toastHelper.showShort(errorMessage);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the soft keyboard to open together with the dialog, so the password field can
        // be typed into at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                if (validatePassword()) {
                    String password = passwordInput.getText().toString().trim();
                    if (password.length() == 0) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            ToastHelper.getInstance(activity).showShortResource(R.string.password_empty_error);
                        }
                    } else {
                        dismiss();
                        // The hosting activity must implement IbcLoginCallback, or the cast throws
                        // ClassCastException; a detached fragment yields null, which skips the
                        // callback.
                        IbcLoginCallback callback = (IbcLoginCallback) getActivity();
                        if (callback != null) {
                            if (decryptor == null) {
                                callback.onCredentialsEntered(userId, password);
                            } else {
                                callback.onServerChosen(userId, password, decryptor);
                            }
                        }
                    }
                }
                break;

            case R.id.cancle:
                dismiss();

                break;

            case R.id.txv_forget:
                startForgetPasswordTask();

                break;
        }
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        Bundle argumentsBundle = getArguments();
        // userId is used as given, while member ids are lowercased before comparing, so a userId
        // with any uppercase letter never matches and decryptor stays null.
        userId = argumentsBundle.getString(ARG_USER_ID);
        showRegister = argumentsBundle.getBoolean(ARG_SHOW_REGISTER);
        AccountManager accountManager = AccountManager.getInstance(getActivity());
        account = accountManager.findAccountByEmail(userId);
        if (accounts != null) {
            for (int i = 0; i < accounts.size(); i++) {
                // Every element is cast to MemberInfo, so the list passed to newInstance must hold
                // only MemberInfo objects; the first match wins.
                if (((MemberInfo) accounts.get(i)).getMemberId().toLowerCase().equals(userId)) {
                    decryptor = ((MemberInfo) accounts.get(i));
                    break;
                }
            }
        } else {
            decryptor = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_login_ibc_server, null);

        messageText = (TextView) rootView.findViewById(R.id.message_content);
        messageText.setText(R.string.ibc_login);
        userIdText = (TextView) rootView.findViewById(R.id.ibc_userId);
        passwordInput = (EditText) rootView.findViewById(R.id.ibc_password);
        finishButton = (Button) rootView.findViewById(R.id.finish);
        cancelButton = (Button) rootView.findViewById(R.id.cancle);
        registerInfoContainer = rootView.findViewById(R.id.register_info_container);
        registerInfoText = (TextView) rootView.findViewById(R.id.register_info);
        forgetPasswordButton = (Button) rootView.findViewById(R.id.txv_forget);

        if (showRegister) {
            String registerInfo = "如果未注册，请点击这里进行注册";
            SpannableString registerString = new SpannableString(registerInfo);
            // Indices 7 to 11 with SPAN_INCLUSIVE_EXCLUSIVE cover characters 7 through 10, the
            // "点击这里" part of the text; the span receives this fragment.
            registerString.setSpan(new IbcLoginServerLinkSpan(this),
                    7, 11,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            registerInfoText.setText(registerString);
            // Without LinkMovementMethod, a TextView does not dispatch taps to clickable spans.
            registerInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            hideRegisterInfo();
        }
        userIdText.setText(userId);

        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);

        Dialog d = new AlertDialog.Builder(getActivity()).setView(rootView).create();
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (forgetPwdTask != null) {
            // Drops the retained task's reference to this destroyed fragment; -1 marks that no
            // request is pending.
            forgetPwdTask.setTargetFragment(null, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused is cleared before the replay, or showResetPasswordDialog would only store the tag
        // again.
        paused = false;
        if (!StringUtils.isEmpty(pendingTag)) {
            showResetPasswordDialog(pendingTag);
            pendingTag = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fragment transaction such as show() fails after state is saved, so reset dialogs
        // requested from now on wait for onResume.
        paused = true;
    }

}
