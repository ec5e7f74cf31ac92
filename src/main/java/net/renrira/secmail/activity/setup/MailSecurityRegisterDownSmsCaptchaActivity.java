package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.request.DownSmsRegister;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.view.ActionDialog;
import net.renrira.secmail.view.ToastHelper;

/**
 * Second step of the 360 registration: the code of the SMS sent to the phone number. The
 * registration task of MailSecurityFastRegistActivity submits it, or sends the SMS again; once
 * registered, the new account logs in.
 */
public class MailSecurityRegisterDownSmsCaptchaActivity extends MailSecurityBaseActivity implements
        View.OnClickListener {
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_PASSWORD = "password";

    EditText captchaEdit;
    View clearButton;
    ActionDialog loadingDialog;
    boolean registering;
    boolean sending;
    private Button sendButton;
    private String account;
    private String password;

    public static void launch(Context context, String account, String password) {
        Intent i = new Intent(context, MailSecurityRegisterDownSmsCaptchaActivity.class);
        i.putExtra(EXTRA_ACCOUNT, account);
        i.putExtra(EXTRA_PASSWORD, password);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_security_register_down_sms_captcha);
        setTitleText(getString(R.string.setup_360_regist));
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        password = getIntent().getStringExtra(EXTRA_PASSWORD);
        ((TextView) findViewById(R.id.register_down_sms_captcha_phone)).setText(account);
        captchaEdit = (EditText) findViewById(R.id.register_down_sms_captcha_text);
        clearButton = findViewById(R.id.register_down_sms_captcha_delete);
        sendButton = (Button) findViewById(R.id.register_down_sms_captcha_send_click);
        captchaEdit.addTextChangedListener(new CaptchaTextWatcher(this));
        captchaEdit.setOnKeyListener(new CaptchaEnterKeyListener(this));
        findViewById(R.id.qihoo_accounts_reg_down_sms_captcha_layout).setOnTouchListener(new CaptchaTouchListener(this));
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);
        findViewById(R.id.register_down_sms_captcha_commit).setOnClickListener(this);
        BrowserHelper.startCountdown(this, sendButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_down_sms_captcha_delete:
                captchaEdit.setText("");
                break;
            case R.id.register_down_sms_captcha_send_click:
                sendSmsAgain();
                break;
            case R.id.register_down_sms_captcha_commit:
                submitCaptcha();
                break;
        }
    }

    /**
     * Registers with the typed code.
     */
    final void submitCaptcha() {
        BrowserHelper.hideSoftInput(this, captchaEdit);
        DownSmsRegister task = MailSecurityFastRegistActivity.getRegisterTask();
        String captcha = captchaEdit.getText().toString().trim();
        if (registering || task == null || !BrowserHelper.isCaptchaValid(this, captcha)) {
            return;
        }
        registering = true;
        loadingDialog = BrowserHelper.showProgressDialog(this, 2);
        loadingDialog.setOnDialogListener(new CaptchaRetryDialogListener(this));
        task.setCallback(new RegisterSmsCaptchaListener(this));
        task.submitCaptcha(captcha);
    }

    private void sendSmsAgain() {
        DownSmsRegister task = MailSecurityFastRegistActivity.getRegisterTask();
        if (sending || task == null) {
            return;
        }
        sending = true;
        loadingDialog = BrowserHelper.showProgressDialog(this, 5);
        loadingDialog.setOnDialogListener(new CaptchaDismissListener(this));
        task.setCallback(new RegisterSmsCaptchaCallback(this));
        task.register(account, password, true);
        BrowserHelper.startCountdown(this, sendButton);
    }

    final void finishRegisterRequest() {
        BrowserHelper.hideDialog(this, loadingDialog);
    }

    final void finishSmsRequest() {
        BrowserHelper.hideDialog(this, loadingDialog);
    }

    final void showRegisterError(int errorType, int errorCode, String errorMessage) {
        BrowserHelper.showErrorDialog(this, 2, errorType, errorCode, errorMessage);
    }

    final void showSmsError(int errorType, int errorCode, String errorMessage) {
        BrowserHelper.resetCountdown();
        BrowserHelper.showErrorDialog(this, 2, errorType, errorCode, errorMessage);
    }

    final void notifyRegisterResult(UserInfo userInfo) {
        accountCallback.getTaskCallback().onComplete(userInfo);
    }

    /**
     * Registered: the account is kept and logs in to bind this device.
     */
    @Override
    public void onComplete(UserInfo result) {
        BrowserHelper.hideDialog(this, loadingDialog);
        ToastHelper.getInstance(this).showShort("360帐号注册成功");
        BrowserHelper.saveAccount(accountCallback, this, result);
        LoginAccountStore.saveLoginAccount(this, result.toAccount());
        MailSecurityActivity.launch(this, account, password);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BrowserHelper.resetCountdown();
        BrowserHelper.releaseDialog(loadingDialog);
    }
}
