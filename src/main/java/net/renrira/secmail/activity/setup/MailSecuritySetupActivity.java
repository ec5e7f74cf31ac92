/*
 * Binds the signed-in account to security protection and shows the stored account name and the
 * device's phone number. The password entered in the unbind dialog arrives in onConfirm, which
 * checks input, SIM card and format, sets isLoggingIn, shows the accountTask progress dialog and
 * sends a Login request whose result comes back through accountCallback2. On success, onResult
 * saves the account and requests the bound-phone list with a second progress dialog,
 * loadingDialog. onDestroy hides both login and unbind dialogs and then releases them.
 */
package net.renrira.secmail.activity.setup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.callbacks.LoginListener;
import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.request.Login;

import net.renrira.secmail.R;
import net.renrira.secmail.fragment.CustomUnboundDialog;
import net.renrira.secmail.fragment.InputDialogListener;
import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.request.LoginParams;
import net.renrira.secmail.view.ActionDialog;
import net.renrira.secmail.view.OnDialogListener;
import net.renrira.secmail.view.ToastHelper;

import org.json.JSONObject;

public class MailSecuritySetupActivity extends MailSecurityBaseActivity implements View.OnClickListener,
        InputDialogListener {
    private static final String DIALOG_UNBOUND_TAG = "dialog_unbound_360";
    /**
     * Progress dialog for the bound-phone list request, created in onResult or fetchBoundPhones;
     * it is a separate object from accountTask.
     */
    ActionDialog loadingDialog;
    /**
     * Progress dialog shown while a login request runs; dismissLoadingDialog hides it and
     * releaseDialogs frees it.
     */
    public ActionDialog accountTask;
    /**
     * Set to true just before a login request is sent; while it stays true, later confirmations
     * close their dialog and return without sending another request.
     */
    boolean isLoggingIn;
    Dialog unboundDialog;// 解绑360对话框

    private static final int NO_ERROR = 0;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MailSecuritySetupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_security_setup);
        setTitleText(getResources().getString(R.string.setup_360_security_setup));
        TextView tv_360Account = (TextView) findViewById(R.id.tv_360_account);
        if (LoginAccountStore.getLoginAccount(this) != null) {
            tv_360Account.setText(LoginAccountStore.getLoginAccount(this).username);
        }
        ((TextView) findViewById(R.id.tv_device_number))
        .setText(checkMulPhoneNumber());
    }

    /**
     * Kept as fields so every login attempt attaches the same listener objects to its progress
     * dialog and Login request.
     */
    private final OnDialogListener loginCallback = new SetupDismissListener(this);

    private final LoginListener accountCallback2 = new SetupAccountCallback(this);

    /**
     * Builds the error text for a failed login and shows it in an error dialog; only code 5009
     * with non-null data gets a rewritten message.
     */
    final void showLoginError(int type, int errorCode, String message, JSONObject data) {
        // 5009错误的errmsg需要转换下
        if (errorCode == 5009 && data != null) {
            String errmsg = null;
            int n = -1;
            try {
                // A missing key gives "-1", and a non-numeric value makes parseInt throw, which
                // the empty catch absorbs, so n stays -1 in both cases.
                String temp = data.optString("restTimes", "-1");
                n = Integer.parseInt(temp);
            } catch (Exception e) {
            }
            // Only counts from 0 to 5 are spliced between the two string resources, e.g. restTimes
            // "3" gives first + "3" + last; "8", "-1" or unparsable input falls back to the server
            // message.
            if (n <= 5 && n >= 0) {
                errmsg = getResources().getString(R.string.qihoo_accounts_login_pwd_error_first) + n
                        + getResources().getString(R.string.qihoo_accounts_login_pwd_error_last);
            } else {
                errmsg = message;
            }
            BrowserHelper.showErrorDialog(this, 1, type, errorCode, errmsg);
        } else {
            BrowserHelper.showErrorDialog(this, 1, type, errorCode, message);
        }
    }

    // 用360帐号和密码登录
    private void bindAccount(Context context, final String accountId,
            final String deviceNumber, final DialogFragment dialogFragment) {
        if (StringUtils.isEmpty(accountId)) {
            ToastHelper.getInstance(this).showShort("360帐号不能为空");
            return;
        }
        if (StringUtils.isEmpty(deviceNumber)) {
            ToastHelper.getInstance(this).showShort("请输入360帐号密码进行解绑");
            return;
        }

        // The input dialog is closed before the isLoggingIn check, so a repeat confirmation during
        // a running login only closes the dialog.
        dialogFragment.dismiss();

        if (isLoggingIn) {
            return;
        }

        if (!NetworkHelper.hasSimCard(this)) {
            ToastHelper.getInstance(this).showShort("请插入SIM卡");
            return;
        }

        // If either check fails the method returns here before the progress dialog is shown and
        // before isLoggingIn is set.
        if (!(BrowserHelper.isAccountValid(context, accountId) && BrowserHelper.isPasswordValid(
                context, deviceNumber))) {
            return;
        }

        isLoggingIn = true;
        accountTask = BrowserHelper.showProgressDialog(context, 1);
        accountTask.setOnDialogListener(loginCallback);
        // 进行登录
        Login requestLogin = new Login(
                context.getApplicationContext(), accountCallback.getAccountInfo(),
                accountCallback.getMainLooper(), accountCallback2);
        // Sends the account and the entered password; the result is delivered to accountCallback2
        // on the looper supplied by accountCallback.
        requestLogin.login(accountId, deviceNumber, "", "", "s");
    }

    private void fetchBoundPhones(String username, String stoken) {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            ToastHelper.getInstance(this).showShortResource(
                    R.string.network_is_not_available);
            return;
        }
        loadingDialog = BrowserHelper.showProgressDialog(this, "正在获取绑定手机列表...");
        loadingDialog.show();
        // LoginParams is initialised right before the request is built, on every call.
        LoginParams.init();
        sendRequest(LoginParams.buildBoundPhonesRequest(username, stoken),
                new UnbindResultCallback(this));
    }

    private void releaseDialogs() {
        BrowserHelper.releaseDialog(accountTask);
        BrowserHelper.releaseDialog(unboundDialog);
    }

    private void dismissUnboundDialog() {
        BrowserHelper.hideDialog(this, unboundDialog);
    }

    final void dismissLoadingDialog() {
        BrowserHelper.hideDialog(this, accountTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dialogs are hidden first and released afterwards, so neither is still showing when it is
        // freed.
        dismissLoadingDialog();
        dismissUnboundDialog();

        releaseDialogs();
    }

    // 取本机手机号(去掉+86前缀)，没有SIM卡时为空
    private String checkMulPhoneNumber() {
        String deiviceNumber = NetworkHelper.getPhoneNumber(this);
        if (NetworkHelper.hasSimCard(this) == false) {
            ToastHelper.getInstance(this).showShort("请插入SIM卡");
            deiviceNumber = "";
        } else {
            if (!StringUtils.isEmpty(deiviceNumber) && deiviceNumber.contains("+86")
                    && deiviceNumber.startsWith("+86")) {
                deiviceNumber = deiviceNumber.replace("+86", "");
            } else {
                deiviceNumber = LoginAccountStore.getMulPhoneNumber(this);
            }
        }
        return deiviceNumber;
    }

    /**
     * Forwards the login result to the auth callback exposed by accountCallback.
     */
    final void notifyLoginResult(UserInfo info) {
        accountCallback.getAuthCallback().onResult(info);
    }

    @Override
    public final void onConfirm(DialogFragment dialogFragment, String pwd) {
        // Checked before the username is read, because getLoginAccount can return null here and
        // dereferencing it would throw.
        if (LoginAccountStore.getLoginAccount(this) == null) {
            ToastHelper.getInstance(this).showShort("360帐号不能为空");
            return;
        }
        String accountId = LoginAccountStore.getLoginAccount(this).username;
        String deviceNumber = pwd;
        if (StringUtils.isEmpty(accountId)) {
            ToastHelper.getInstance(this).showShort("360帐号不能为空");
            return;
        }
        if (StringUtils.isEmpty(deviceNumber)) {
            ToastHelper.getInstance(this).showShort("请输入360帐号密码进行解绑");
            return;
        }

        dialogFragment.dismiss();

        if (isLoggingIn) {
            return;
        }

        if (!NetworkHelper.hasSimCard(this)) {
            ToastHelper.getInstance(this).showShort("请插入SIM卡");
            return;
        }

        if (!(BrowserHelper.isAccountValid(this, accountId) && BrowserHelper
                .isPasswordValid(this, deviceNumber))) {
            return;
        }

        isLoggingIn = true;
        accountTask = BrowserHelper.showProgressDialog(this, 1);
        accountTask.setOnDialogListener(loginCallback);
        // 进行登录
        Login requestLogin = new Login(
                getApplicationContext(), accountCallback.getAccountInfo(),
                accountCallback.getMainLooper(), accountCallback2);
        requestLogin.login(accountId, deviceNumber, "", "", "s");
    }

    @Override
    public final void onResult(UserInfo result) {
        // Called with the login result: the progress dialog is hidden, then the account is saved
        // in two places before the bound-phone request is built.
        dismissLoadingDialog();
        BrowserHelper.saveAccount(accountCallback, this, result);
        // 登录成功，保存帐号信息
        LoginAccountStore.saveLoginAccount(this, result.toAccount());
        String deiviceNumber = NetworkHelper.getPhoneNumber(this);
        if (NetworkHelper.hasSimCard(this) == false) {
            ToastHelper.getInstance(this).showShort("请插入SIM卡");
        } else {
            String currentPhoneNumber = null;
            if (!StringUtils.isEmpty(deiviceNumber) && deiviceNumber.contains("+86")
                    && deiviceNumber.startsWith("+86")) {
                currentPhoneNumber = deiviceNumber.replace("+86", "");
            } else {
                currentPhoneNumber = LoginAccountStore.getMulPhoneNumber(this);
            }
            // Read back from the store, so it depends on saveLoginAccount above having already
            // stored result's account.
            String accountId = LoginAccountStore.getLoginAccount(
                    MailSecuritySetupActivity.this).username;
            // Without a network connection only a toast is shown and no progress dialog is opened.
            if (!NetworkHelper.isNetworkAvailable(this)) {
                ToastHelper.getInstance(this).showShortResource(
                        R.string.network_is_not_available);
                return;
            }
            loadingDialog = BrowserHelper.showProgressDialog(this, "正在获取绑定手机列表...");
            loadingDialog.show();
            LoginParams.init();
            // Sends the username together with the trimmed local phone number.
            sendRequest(LoginParams.buildBoundPhonesRequest(accountId, currentPhoneNumber),
                    new UnbindResultCallback(this));
        }
    }

    @Override
    public final void onError(String message) {
        // Shows the message passed in as a short toast.
        ToastHelper.getInstance(this).showShort(message);
    }

    @Override
    public final void onCancel() {
        // Cancelling the dialog opens MailSecurityFindPwdActivity.
        MailSecurityFindPwdActivity.launch(this);
    }

    @Override
    public void onClick(View view) {
    }

    public void turnSecurityOff(View view) {
        // The unbind dialog is shown only when a login account is stored, and it is pre-filled
        // with that account's username.
        if (LoginAccountStore.getLoginAccount(this) != null) {
            DialogFragment dialog = CustomUnboundDialog
                    .newInstanceWithArgs(
                            getResources().getString(R.string.please_unbound_360_first),
                            getResources().getString(R.string.unbound_msg),
                            LoginAccountStore.getLoginAccount(this).username,
                            getResources().getString(R.string.unbound));
            dialog.show(getFragmentManager(), DIALOG_UNBOUND_TAG);
        }
    }

}
