package net.renrira.secmail.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.util.PhoneNumberUtils;

import net.renrira.secmail.R;
import net.renrira.secmail.accountui.AccountFormHost;
import net.renrira.secmail.view.ActionDialog;
import net.renrira.secmail.view.ToastHelper;

/**
 * UI helper of the 360 account screens: input checks, soft keyboard, the loading and error
 * dialogs, the resend countdown and the web page helpers.
 *
 * The int "type" of the dialogs names the screen: 1 login, 2 registration, 3 password recovery by
 * phone, 4 SMS code of the recovery, 5 sending the recovery SMS code.
 */
public final class BrowserHelper {
    private static final int COUNTDOWN_SECONDS = 60;

    /**
     * The mail host and the login name shown when the account's e-mail is not activated (20109).
     */
    private static String serverHost;
    private static String accountName;

    private static final Handler countdownHandler = new Handler(Looper.getMainLooper());
    private static Runnable countdownTask;

    private BrowserHelper() {
    }

    // ==================== input checks ====================

    public static boolean isAccountValid(Context context, String account) {
        if (TextUtils.isEmpty(account) || account.trim().length() == 0) {
            ToastHelper.getInstance(context).showShort("请输入360帐号");
            return false;
        }
        return true;
    }

    public static boolean isPasswordValid(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            ToastHelper.getInstance(context).showShort("请输入密码");
            return false;
        }
        return true;
    }

    /**
     * Registration is by mobile number.
     */
    public static boolean isValidRegistAccount(Context context, String account) {
        return isPhoneValid(context, account);
    }

    /**
     * A new password has 6 to 20 characters without spaces.
     */
    public static boolean isValidRegistPassword(Context context, String password) {
        if (!isPasswordValid(context, password)) {
            return false;
        }
        if (password.length() < 6 || password.length() > 20 || password.contains(" ")) {
            ToastHelper.getInstance(context).showShort("密码为6-20位字符，不能包含空格");
            return false;
        }
        return true;
    }

    public static boolean isPhoneValid(Context context, String phone) {
        switch (PhoneNumberUtils.checkMobile(phone)) {
            case PhoneNumberUtils.VALID:
                return true;
            case PhoneNumberUtils.EMPTY:
                ToastHelper.getInstance(context).showShort("请输入手机号码");
                return false;
            default:
                ToastHelper.getInstance(context).showShortResource(R.string.qihoo_accounts_findpwd_valid_phone);
                return false;
        }
    }

    public static boolean isCaptchaValid(Context context, String captcha) {
        if (TextUtils.isEmpty(captcha) || captcha.trim().length() == 0) {
            ToastHelper.getInstance(context).showShort("请输入验证码");
            return false;
        }
        return true;
    }

    // ==================== soft keyboard ====================

    public static void requestFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ==================== dialogs ====================

    /**
     * Shows the loading dialog of the given screen type. It closes itself after the ActionDialog
     * timeout.
     */
    public static ActionDialog showProgressDialog(Context context, int type) {
        return showProgressDialog(context, getProgressText(type));
    }

    public static ActionDialog showProgressDialog(Context context, String message) {
        ActionDialog dialog = new ActionDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.qihoo_accounts_dialog_doing, null);
        ((TextView) view.findViewById(R.id.dialog_rotate_text)).setText(message);
        startLoadingAnimation(context, (ImageView) view.findViewById(R.id.dialog_rotate_image));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        show(context, dialog);
        return dialog;
    }

    /**
     * Closes a dialog that may be null or already closed.
     */
    public static void hideDialog(Context context, Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Drops a dialog for good: a loading dialog stops its timeout, and any dialog is closed.
     */
    public static void releaseDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (dialog instanceof ActionDialog && dialog.findViewById(R.id.dialog_rotate_layout) != null) {
            ((ActionDialog) dialog).cancelTimeout();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows an error with a single close action.
     */
    public static Dialog showErrorDialog(Context context, int type, int errorType, int errorCode, String message) {
        Dialog dialog = createErrorDialog(context, type, errorType, errorCode, message);
        View.OnClickListener close = new DialogCloseListener(dialog);
        dialog.findViewById(R.id.add_accounts_dialog_error_title_icon).setOnClickListener(close);
        dialog.findViewById(R.id.add_accounts_dialog_error_ok_btn).setOnClickListener(close);
        dialog.findViewById(R.id.add_accounts_dialog_error_cancel_btn).setVisibility(View.GONE);
        show(context, dialog);
        return dialog;
    }

    /**
     * Shows an error whose close icon, cancel and OK buttons go to the listener, which tells them
     * apart by their ids (add_accounts_dialog_error_title_icon, _cancel_btn, _ok_btn).
     */
    public static Dialog showErrorDialogWithButtons(Context context, View.OnClickListener listener, int type,
            int errorType, int errorCode, String message) {
        Dialog dialog = createErrorDialog(context, type, errorType, errorCode, message);
        dialog.findViewById(R.id.add_accounts_dialog_error_title_icon).setOnClickListener(listener);
        dialog.findViewById(R.id.add_accounts_dialog_error_ok_btn).setOnClickListener(listener);
        dialog.findViewById(R.id.add_accounts_dialog_error_cancel_btn).setOnClickListener(listener);
        show(context, dialog);
        return dialog;
    }

    private static Dialog createErrorDialog(Context context, int type, int errorType, int errorCode, String message) {
        Dialog dialog = new Dialog(context, R.style.qihoo_accounts_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.qihoo_accounts_dialog_do_error, null);
        ((TextView) view.findViewById(R.id.add_accounts_dialog_error_title_text)).setText(getErrorTitle(type));
        ((TextView) view.findViewById(R.id.add_accounts_dialog_error_message_text))
                .setText(getErrorMessage(context, errorType, errorCode, message));
        dialog.setContentView(view);
        return dialog;
    }

    private static void show(Context context, Dialog dialog) {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private static String getProgressText(int type) {
        switch (type) {
            case 1:
                return "正在登录...";
            case 2:
                return "正在注册...";
            case 4:
                return "正在验证...";
            case 5:
                return "正在发送验证码...";
            default:
                return "正在加载...";
        }
    }

    private static String getErrorTitle(int type) {
        switch (type) {
            case 1:
                return "登录失败";
            case 2:
                return "注册失败";
            default:
                return "找回密码失败";
        }
    }

    /**
     * The server's own message wins; the local errors (10002) get their text from the code.
     */
    private static String getErrorMessage(Context context, int errorType, int errorCode, String message) {
        switch (errorCode) {
            case 20109:
                return "帐号" + (accountName == null ? "" : accountName) + "尚未激活，请登录邮箱"
                        + (serverHost == null ? "" : serverHost) + "激活帐号";
            case 201013:
                return "手机号" + (message == null ? "" : message) + "已注册，是否直接登录？";
            default:
                break;
        }
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        if (errorType == 10002 && errorCode == 20100) {
            return context.getString(R.string.network_is_not_available);
        }
        if (errorType == 10001) {
            return "网络连接失败，请稍后重试(" + errorCode + ")";
        }
        return "操作失败，请稍后重试(" + errorCode + ")";
    }

    // ==================== account state ====================

    /**
     * Keeps the logged-in 360 account in the screens' account store.
     */
    public static void saveAccount(AccountFormHost host, Context context, UserInfo userInfo) {
        if (userInfo != null) {
            host.getAccountSettings().save(context, userInfo.toAccount());
        }
    }

    public static void setServerHost(String host) {
        serverHost = host;
    }

    public static void setAccountName(String name) {
        accountName = name;
    }

    // ==================== resend countdown ====================

    /**
     * Disables the button for 60 seconds and shows the seconds left on it.
     */
    public static void startCountdown(final Context context, final Button button) {
        resetCountdown();
        final CharSequence text = button.getText();
        button.setEnabled(false);
        countdownTask = new Runnable() {
            private int remaining = COUNTDOWN_SECONDS;

            @Override
            public void run() {
                if (remaining <= 0) {
                    button.setText(text);
                    button.setEnabled(true);
                    countdownTask = null;
                    return;
                }
                button.setText(remaining + "秒后重发");
                remaining--;
                countdownHandler.postDelayed(this, 1000);
            }
        };
        countdownTask.run();
    }

    public static void resetCountdown() {
        if (countdownTask != null) {
            countdownHandler.removeCallbacks(countdownTask);
            countdownTask = null;
        }
    }

    // ==================== web ====================

    public static void startLoadingAnimation(Context context, ImageView view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.qihoo_accounts_logining_rotate));
    }

    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes the error dialog from its close icon or OK button.
     */
    private static final class DialogCloseListener implements View.OnClickListener {
        private final Dialog dialog;

        DialogCloseListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
