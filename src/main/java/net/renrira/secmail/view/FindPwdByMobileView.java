/*
 * Holds the first step of finding a password by mobile: a phone number input with clear, next and
 * other-way buttons. onFinishInflate binds the children and adds key, touch and text listeners
 * built around this view. Next checks the number, opens a progress dialog and sends
 * CommonAccount.sendSmsCode with the account, condition and device hash; the sending flag blocks
 * duplicates until hideLoading(). goToCaptchaPage copies the number into the captcha view that the
 * host holds, restarts that view's send-button countdown and asks the host to show resource 7.
 * setHost must come after inflation, since it may write into phoneInput.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.qihoo360.accounts.callbacks.RpcListener;
import com.qihoo360.accounts.request.RpcRequester;
import com.qihoo360.accounts.util.DeviceInfo;
import com.qihoo360.accounts.util.PhoneNumberUtils;

import net.renrira.secmail.R;
import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.activity.setup.WebViewActivity;
import net.renrira.secmail.helper.BrowserHelper;

import org.apache.http.message.BasicNameValuePair;

public class FindPwdByMobileView extends LinearLayout implements
        View.OnClickListener {
    /**
     * Same action name the captcha view sends, so both steps ask for a code in the same way.
     */
    private static String SEND_SMS_CODE_ACTION = "CommonAccount.sendSmsCode";
    private final OnDialogListener callback = new FindPwdMobileDismissListener(this);
    private final RpcListener accountListener = new FindPwdMobileResultCallback(this);
    private final View.OnKeyListener keyListener = new FindPwdMobileKeyListener(this);
    Context context;
    AccountFormHost host;
    EditText phoneInput;
    Button deleteButton;
    /**
     * Guards against a second send while one is running; set before the request starts and
     * cleared by hideLoading() when the answer arrives.
     */
    boolean sending;
    /**
     * Latest progress dialog; null until the first accepted send, then replaced by each new one.
     */
    private ActionDialog request;

    public FindPwdByMobileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For codes 1660 and 1105 the message is replaced by the valid-phone string, so reportError(x,
     * 1105, "text") shows that string; other codes keep s.
     */
    final void reportError(int i, int j, String s) {
        if (j == 1660 || j == 1105)
            s = getResources().getString(
                    R.string.qihoo_accounts_findpwd_valid_phone);
        BrowserHelper.showErrorDialog(context, 3, i, j, s);
    }

    private void setPhoneText(String phone) {
        phoneInput.setText(phone);
    }

    private void bindViews() {
        context = getContext();
        phoneInput = (EditText) findViewById(R.id.findpwd_by_mobile_text);
        phoneInput.setOnKeyListener(keyListener);
        deleteButton = (Button) findViewById(R.id.findpwd_by_mobile_delete_tel);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.findpwd_by_mobile_next).setOnClickListener(this);
        findViewById(R.id.findpwd_by_other_button).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.qihoo_accounts_findpwd_by_mobile_layout))
                .setOnTouchListener(new FindPwdMobileTouchListener(this));
    }

    private void addTextWatcher() {
        phoneInput.addTextChangedListener(new FindPwdMobileTextWatcher(this));
    }

    /**
     * Unlike the captcha view's send, this first checks the number with isPhoneValid; when that
     * returns false, sending stays false, no dialog opens and nothing is sent, so the user may tap
     * again.
     */
    final void sendSmsCode() {
        BrowserHelper.hideSoftInput(context, phoneInput);
        if (!sending) {
            String phone = phoneInput.getText().toString();
            if (BrowserHelper.isPhoneValid(context, phone)) {
                sending = true;
                request = BrowserHelper.showProgressDialog(context, 5);
                request.setOnDialogListener(callback);
                RpcRequester requester = new RpcRequester(
                        context.getApplicationContext(), host.getAccountInfo(),
                        host.getMainLooper(), accountListener);
                // Same three pairs as the captcha step: account, condition "1" and the device hash
                // as mid.
                ArrayList params = new ArrayList();
                params.add(new BasicNameValuePair("account", phone));
                params.add(new BasicNameValuePair("condition", "1"));
                String mid = DeviceInfo.getDeviceHash(context);
                params.add(new BasicNameValuePair("mid", mid));
                requester.sendRequest(SEND_SMS_CODE_ACTION, params);
            }
        }
    }

    /**
     * The host's cancel button is used as the captcha view: its phone label gets this input's
     * text, and its send button gets a fresh countdown because resetCountdown runs before
     * startCountdown.
     */
    final void goToCaptchaPage() {
        View captchaView = host.getCancelButton();
        ((TextView) captchaView
                .findViewById(R.id.findpwd_by_mobile_captcha_phone))
                .setText(phoneInput.getText());
        captchaView.findViewById(R.id.findpwd_by_mobile_captcha_text);
        Button sendSmsButton = (Button) captchaView
                .findViewById(R.id.findpwd_by_mobile_captcha_send_click);
        BrowserHelper.resetCountdown();
        BrowserHelper.startCountdown(context, sendSmsButton);
        // Asking the host to show resource 7 is the last step, after the captcha view has been
        // filled.
        host.showErrorRes(7);
    }

    /**
     * The request has ended, so the number may be sent again.
     */
    final void hideLoading() {
        sending = false;
    }

    public final String getPhone() {
        return this.phoneInput.getText().toString();
    }

    /**
     * Prefills the input with the host's text only when PhoneNumberUtils.checkMobile returns 0 for
     * it; any other result leaves the input as it is.
     */
    public final void setHost(AccountFormHost host) {
        this.host = host;
        if (PhoneNumberUtils.checkMobile(this.host.getInputText()) == 0)
            this.phoneInput.setText(this.host.getInputText());
    }

    public final void dismiss() {
        BrowserHelper.releaseDialog(request);
    }

    /**
     * Hides the dialog but does not clear sending; hideLoading() must still run before the next
     * send.
     */
    public final void cancelRequest() {
        BrowserHelper.hideDialog(context, request);
    }

    public void onClick(View view) {
        int id = view.getId();
        // Dispatches on the clicked view's id; other ids are ignored.
        if (id == R.id.findpwd_by_mobile_next) {
            sendSmsCode();
        } else if (id == R.id.findpwd_by_mobile_delete_tel) {
            phoneInput.setText(null);
            BrowserHelper.requestFocus(phoneInput);
            BrowserHelper.showSoftInput(context, phoneInput);
        } else if (id == R.id.findpwd_by_other_button) {
            // account starts empty, so it always takes the trimmed input text; the extra is added
            // only when that text is non-empty, for example "  123 " becomes "123", and the
            // webview extra is always 17.
            Intent intent = new Intent(context, WebViewActivity.class);
            String account = "";
            if (TextUtils.isEmpty(account)) {
                account = phoneInput.getText().toString().trim();
            }
            if (!TextUtils.isEmpty(account)) {
                intent.putExtra("account", account);
            }
            intent.putExtra("webview", 17);
            context.startActivity(intent);
        }
    }

    /**
     * Binds children only after the XML has inflated them; the text watcher goes on last, once
     * phoneInput is set.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        phoneInput = (EditText) findViewById(R.id.findpwd_by_mobile_text);
        phoneInput.setOnKeyListener(keyListener);
        deleteButton = (Button) findViewById(R.id.findpwd_by_mobile_delete_tel);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.findpwd_by_mobile_next).setOnClickListener(this);
        findViewById(R.id.findpwd_by_other_button).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.qihoo_accounts_findpwd_by_mobile_layout))
                .setOnTouchListener(new FindPwdMobileTouchListener(this));
        phoneInput.addTextChangedListener(new FindPwdMobileTextWatcher(this));
    }
}
