package net.renrira.secmail.view;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo360.accounts.account.response.ApiResponse;
import com.qihoo360.accounts.callbacks.RpcListener;
import com.qihoo360.accounts.request.RpcRequester;
import com.qihoo360.accounts.util.Md5Utils;

import java.util.ArrayList;

import net.renrira.secmail.R;
import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.helper.BrowserHelper;

import org.apache.http.message.BasicNameValuePair;

/**
 * Third step of recovering a password by mobile: the user types the new password, which is sent
 * with the phone number of the first page and the SMS code of the second.
 */
public class FindPwdByMobileSavePwdView extends LinearLayout implements
        View.OnClickListener {
    private static final String FIND_PWD_ACTION = "CommonAccount.findAccountPwd";
    private final OnDialogListener callback = new FindPwdSavePwdDismissListener(this);
    private final RpcListener accountListener = new FindPwdSavePwdResultCallback(this);
    private final View.OnKeyListener keyListener = new FindPwdSavePwdKeyListener(this);
    Context context;
    EditText passwordInput;
    View deleteButton;
    private AccountFormHost host;
    private ActionDialog request;
    private boolean passwordShown;

    public FindPwdByMobileSavePwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void reportError(int i, int j, String s) {
        BrowserHelper.showErrorDialog(context, 3, i, j, s);
    }

    /**
     * The password is changed: the host ends the recovery.
     */
    final void handleSuccess(ApiResponse data) {
        host.getAuthCallback().onResult(null);
    }

    final void submit() {
        BrowserHelper.hideSoftInput(context, passwordInput);
        String password = passwordInput.getText().toString();
        if (!BrowserHelper.isPasswordValid(context, password))
            return;
        String phone = ((FindPwdByMobileView) host.getSubmitButton()).getPhone();
        String code = ((FindPwdByMobileCaptchaView) host.getCancelButton()).getCaptcha();
        request = BrowserHelper.showProgressDialog(context, 3);
        request.setOnDialogListener(callback);
        RpcRequester requester = new RpcRequester(context.getApplicationContext(),
                host.getAccountInfo(), host.getMainLooper(), accountListener);
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("account", phone));
        params.add(new BasicNameValuePair("smscode", code));
        params.add(new BasicNameValuePair("newpwd", Md5Utils.md5(password)));
        requester.sendRequest(FIND_PWD_ACTION, params);
    }

    final void cancelRequest() {
        BrowserHelper.hideDialog(context, request);
    }

    public final void setHost(AccountFormHost host) {
        this.host = host;
    }

    public final void dismiss() {
        BrowserHelper.releaseDialog(request);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.findpwd_by_mobile_savePwd_click) {
            submit();
        } else if (id == R.id.findpwd_by_mobile_savePwd_delete_password) {
            passwordInput.setText(null);
            BrowserHelper.requestFocus(passwordInput);
            BrowserHelper.showSoftInput(context, passwordInput);
        } else if (id == R.id.findpwd_by_mobile_savePwd_show_password) {
            passwordShown = !passwordShown;
            passwordInput.setTransformationMethod(passwordShown
                    ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        passwordInput = (EditText) findViewById(R.id.findpwd_by_mobile_savePwd_passwd_input);
        passwordInput.setOnKeyListener(keyListener);
        deleteButton = findViewById(R.id.findpwd_by_mobile_savePwd_delete_password);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.findpwd_by_mobile_savePwd_show_password).setOnClickListener(this);
        findViewById(R.id.findpwd_by_mobile_savePwd_click).setOnClickListener(this);
        findViewById(R.id.findpwd_by_mobile_savePwd_psw_layout)
                .setOnTouchListener(new FindPwdSavePwdTouchListener(this));
        passwordInput.addTextChangedListener(new FindPwdSavePwdTextWatcher(this));
    }
}
