package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.request.LoginParams;
import net.renrira.secmail.view.ToastHelper;

/**
 * Switches mail anti-theft on for this device: an SMS code sent to this number and the 360
 * password bind the number to the 360 account.
 */
public class MailSecurityOpenActivity extends MailSecurityBaseActivity implements View.OnClickListener {
    private static final String EXTRA_ACCOUNT = "account";

    /**
     * The resend button and the handler of its countdown (CaptchaCountdownThread).
     */
    static Button checkCodeButton;
    static Handler countdownHandler;

    EditText captchaInput;
    EditText passwordInput;
    private String account;

    public static void launch(Context context, String account) {
        Intent i = new Intent(context, MailSecurityOpenActivity.class);
        i.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_security_open);
        setTitleText(getString(R.string.mail_security_open));
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        passwordInput = (EditText) findViewById(R.id.et_password);
        captchaInput = (EditText) findViewById(R.id.et_checkcode);
        checkCodeButton = (Button) findViewById(R.id.btn_get_checkcode);
        checkCodeButton.setOnClickListener(this);
        countdownHandler = new CaptchaCountdownHandler();
    }

    /**
     * Asks for the SMS code.
     */
    @Override
    public void onClick(View v) {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            ToastHelper.getInstance(this).showShortResource(R.string.network_is_not_available);
            return;
        }
        LoginParams.init();
        sendRequest(LoginParams.buildSmsCodeRequest(account, localPhoneNumber()), new OpenSmsCallback(this));
    }

    /**
     * Binds this device with the SMS code and the 360 password (layout onClick).
     */
    public void openIm(View v) {
        String password = passwordInput.getText().toString();
        String code = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastHelper.getInstance(this).showShort("请输入360帐号密码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper.getInstance(this).showShort("请输入验证码");
            return;
        }
        if (!NetworkHelper.isNetworkAvailable(this)) {
            ToastHelper.getInstance(this).showShortResource(R.string.network_is_not_available);
            return;
        }
        String phone = localPhoneNumber();
        LoginParams.init();
        sendRequest(LoginParams.buildOpenRequest(account, phone, password, code), new OpenLoginCallback(this, phone));
    }
}
