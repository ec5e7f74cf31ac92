/*
 * Holds the second step of finding a password by mobile: a captcha input with clear, commit and
 * send buttons. onFinishInflate looks up the child views and makes this view their click listener,
 * then adds key, touch and text listeners built around this instance. A send tap reads the phone
 * number from the host's submit-button view, opens a progress dialog and sends the
 * CommonAccount.sendSmsCode request through RpcRequester. The sendingCode flag blocks a second
 * send until resetSending() clears it. setHost must be called before a send tap, since the send
 * path reads the host.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.qihoo360.accounts.callbacks.RpcListener;
import com.qihoo360.accounts.request.RpcRequester;
import com.qihoo360.accounts.util.DeviceInfo;

import net.renrira.secmail.R;
import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.helper.BrowserHelper;

import org.apache.http.message.BasicNameValuePair;

public class FindPwdByMobileCaptchaView extends LinearLayout implements
        View.OnClickListener {
    /**
     * Action name that every send from this view passes to RpcRequester.sendRequest.
     */
    private static String SEND_SMS_CODE_ACTION = "CommonAccount.sendSmsCode";
    /**
     * Built once and attached to each new progress dialog the send path opens.
     */
    private final OnDialogListener callback = new FindPwdCaptchaDismissListener(this);
    /**
     * Passed to every RpcRequester this view creates, so it receives each send result.
     */
    private final RpcListener accountListener = new FindPwdCaptchaResultCallback(this);
    private final View.OnKeyListener keyListener = new FindPwdCaptchaKeyListener(this);
    Button deleteButton;
    EditText captchaInput;
    Button sendButton;
    /**
     * Set when a send request starts so repeated taps cannot start a second request; the result
     * callback clears it through resetSending().
     */
    boolean sendingCode;
    /**
     * Progress dialog of the latest send; null before the first send and replaced by each new one,
     * so cancelRequest and dismiss act only on the newest dialog.
     */
    ActionDialog request;
    /**
     * Set from getContext() in onFinishInflate; null until inflation has finished.
     */
    Context context;
    private AccountFormHost host;

    public FindPwdByMobileCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows an error through BrowserHelper with 4 as the first argument, the same value this view
     * passes to showProgressDialog.
     */
    final void reportError(int i, int j, String s) {
        BrowserHelper.showErrorDialog(context, 4, i, j, s);
    }

    /**
     * Does the same lookups and listener wiring as the first part of onFinishInflate.
     */
    private void bindViews() {
        context = getContext();
        captchaInput = (EditText) findViewById(R.id.findpwd_by_mobile_captcha_text);
        captchaInput.setOnKeyListener(keyListener);
        deleteButton = (Button) findViewById(R.id.findpwd_by_mobile_captcha_delete);
        sendButton = (Button) findViewById(R.id.findpwd_by_mobile_captcha_send_click);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.findpwd_by_mobile_captcha_commit).setOnClickListener(
                this);
        findViewById(R.id.findpwd_by_mobile_captcha_send_click)
                .setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.qihoo_accounts_reg_down_sms_captcha_layout))
                .setOnTouchListener(new FindPwdCaptchaTouchListener(this));
    }

    private void addTextWatcher() {
        captchaInput.addTextChangedListener(new FindPwdCaptchaTextWatcher(this));
    }

    /**
     * Hides the keyboard, then checks the typed text with BrowserHelper.isCaptchaValid; the host
     * gets showErrorRes(8) only when that returns true, and otherwise this method does nothing
     * more.
     */
    final void verifyCode() {
        BrowserHelper.hideSoftInput(context, captchaInput);
        String captcha = captchaInput.getText().toString();
        if (BrowserHelper.isCaptchaValid(context, captcha))
            host.showErrorRes(8);
    }

    /**
     * Runs the same steps as the send branch of onClick.
     */
    private void sendSmsCode() {
        BrowserHelper.hideSoftInput(context, captchaInput);
        if (!sendingCode) {
            sendingCode = true;
            request = BrowserHelper.showProgressDialog(context, 4);
            request.setOnDialogListener(callback);
            // The host's submit button is cast to FindPwdByMobileView, so the number sent is
            // whatever that view's input holds at tap time.
            String phone = ((FindPwdByMobileView) host.getSubmitButton())
                    .getPhone();
            RpcRequester requester = new RpcRequester(
                    context.getApplicationContext(), host.getAccountInfo(),
                    host.getMainLooper(), accountListener);
            // Three form pairs go out: account set to the phone, condition set to "1", and mid set
            // to the device hash.
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("account", phone));
            params.add(new BasicNameValuePair("condition", "1"));
            String mid = DeviceInfo.getDeviceHash(context);
            params.add(new BasicNameValuePair("mid", mid));
            requester.sendRequest(SEND_SMS_CODE_ACTION, params);
        }
    }

    /**
     * Hides the current dialog but leaves sendingCode set, so resetSending() is still needed
     * before another send can start.
     */
    final void cancelRequest() {
        BrowserHelper.hideDialog(context, request);
    }

    final void resetSending() {
        sendingCode = false;
    }

    public final String getCaptcha() {
        return this.captchaInput.getText().toString();
    }

    public final void setHost(AccountFormHost host) {
        this.host = host;
    }

    public final void dismiss() {
        BrowserHelper.releaseDialog(request);
    }

    /**
     * Dispatches on the clicked view's id; an id matching none of the three buttons is ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.findpwd_by_mobile_captcha_delete) {
            // Empties the input, then gives it focus and shows the keyboard so a new captcha can
            // be typed at once.
            captchaInput.setText(null);
            BrowserHelper.requestFocus(captchaInput);
            BrowserHelper.showSoftInput(context, captchaInput);
        } else if (id == R.id.findpwd_by_mobile_captcha_commit) {
            verifyCode();
        } else if (id == R.id.findpwd_by_mobile_captcha_send_click) {
            BrowserHelper.hideSoftInput(context, captchaInput);
            // The flag is set before the dialog and the request, so a second tap while one is
            // running fails this check and sends nothing.
            if (!sendingCode) {
                sendingCode = true;
                request = BrowserHelper.showProgressDialog(context, 4);
                request.setOnDialogListener(callback);
                String phone = ((FindPwdByMobileView) host.getSubmitButton())
                        .getPhone();
                RpcRequester requester = new RpcRequester(
                        context.getApplicationContext(), host.getAccountInfo(),
                        host.getMainLooper(), accountListener);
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
     * Runs after the XML children exist, so every findViewById here can find its view; the text
     * watcher is added last, once the input is bound.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        captchaInput = (EditText) findViewById(R.id.findpwd_by_mobile_captcha_text);
        captchaInput.setOnKeyListener(keyListener);
        deleteButton = (Button) findViewById(R.id.findpwd_by_mobile_captcha_delete);
        sendButton = (Button) findViewById(R.id.findpwd_by_mobile_captcha_send_click);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.findpwd_by_mobile_captcha_commit).setOnClickListener(
                this);
        findViewById(R.id.findpwd_by_mobile_captcha_send_click)
                .setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.qihoo_accounts_reg_down_sms_captcha_layout))
                .setOnTouchListener(new FindPwdCaptchaTouchListener(this));
        captchaInput.addTextChangedListener(new FindPwdCaptchaTextWatcher(this));
    }
}
