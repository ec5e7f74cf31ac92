/*
 * Asks the user to re-enter the password of the default mail account before the gesture lock can
 * be reset. The typed password is compared with the password parsed from the account's store URI.
 * Failures increment the static counter Secmail.verifyErrorCount, which is shared by all
 * instances, and from the fifth failure onward a case-insensitive image code must also match. On
 * success the stored local key is cleared, the lock timer is reset and a confirm dialog is shown.
 * Both of its buttons end the activity with RESULT_OK, and the positive button also opens
 * LockActivity in ChangePass mode.
 */
package net.renrira.secmail.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.LockActivity;
import net.renrira.secmail.activity.PasswordAction;
import net.renrira.secmail.fragment.CustomConfirmDialog;
import net.renrira.secmail.fragment.CustomConfirmListener;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.crypto.LocalSecurity;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.view.CheckView;
import net.renrira.secmail.view.ToastHelper;

public class MailVerifyActivity extends Activity implements View.OnClickListener, CustomConfirmListener {
    /**
     * Request code passed to startActivityForResult in start, used by the caller to match the
     * result.
     */
    public static final int REQUEST_VERIFY = 1111;
    /**
     * Account details parsed from the default account's store URI; its password field is the value
     * checked in verifyPassword.
     */
    AccountInfo mailCipher;

    private EditText passwordInput;
    private Button verifyButton;

    private CheckView checkView;
    private EditText checkCodeInput;
    private LinearLayout checkCodeLayout;
    private TextView accountText;
    /**
     * Set true once the failure counter reaches 5; while true, verifyPassword rejects an empty or
     * mismatched image code before comparing passwords.
     */
    private boolean checkCodeRequired;
    private static final int ACTION_CHANGE_PASSWORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_verify);
        setTitle("验证邮箱");
        ActionBar actionBar = super.getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(null);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
        }

        checkView = (CheckView) findViewById(R.id.checkView);
        checkView.setOnClickListener(this);

        checkCodeInput = (EditText) findViewById(R.id.et_checkcode);

        checkCodeLayout = (LinearLayout) findViewById(R.id.ll_checkcode);

        accountText = (TextView) findViewById(R.id.txv_account);
        passwordInput = (EditText) findViewById(R.id.txv_passwd);

        verifyButton = (Button) findViewById(R.id.btn_veriry);
        verifyButton.setOnClickListener(this);

        AccountManager am = AccountManager.getInstance(this);
        String accountUuid = am.getDefaultAccountUuid();
        Account acc = am.getAccount(accountUuid);
        accountText.setText(acc.getEmail());

        mailCipher = AccountInfoLoader.parseStoreUri(acc.getStoreUri());

        // The counter is static, so earlier failures make a new instance ask for the image code
        // immediately.
        if (Secmail.verifyErrorCount >= 5) {// 输错邮箱密码五次后展示验证码
            checkCodeRequired = true;
            checkCodeLayout.setVisibility(View.VISIBLE);
            checkView.refresh();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mail_verify, menu);
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            InputMethodUtil.hideSoftInput(this);
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MailVerifyActivity.class);
        activity.startActivityForResult(intent, REQUEST_VERIFY);
    }

    /**
     * Order of checks: empty password, then image code if required, then password. An empty field
     * or a wrong image code returns early without touching the failure counter.
     */
    private void verifyPassword() {
        if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            ToastHelper.getInstance(this).showShort("请输入合法的邮箱密码");
            return;
        } else {
            if (checkCodeRequired) {
                String checkCode = checkCodeInput.getText().toString().trim();// 判断输入验证码校验的逻辑
                if (StringUtils.isEmpty(checkCode)) {
                    ToastHelper.getInstance(this).showShortResource(R.string.setup_account_login_checkcode_cannotbe_null);
                    return;
                }

                // Compared without regard to case, so "ab3k" matches a displayed "AB3K".
                if (!checkCode.equalsIgnoreCase(checkView.getCode())) {// 忽略大小写
                    ToastHelper.getInstance(this).showShortResource(R.string.setup_account_login_checkcode_input_error);
                    return;
                }
            }
            // Exact, case-sensitive match against the stored mail password.
            if (passwordInput.getText().toString().equals(mailCipher.password)) {
                try {
                    // A failure to clear the key is only printed, so verification still continues.
                    LocalSecurity.clearStoredKey();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((Secmail) (getApplicationContext())).resetLockTimer(5);
                // An existing fragment tagged "dialog1" is shown again instead of a second one
                // being created.
                DialogFragment oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("dialog1");
                if (oldDialog == null) {
                    oldDialog = CustomConfirmDialog.newInstance(ACTION_CHANGE_PASSWORD, "验证通过，是否重设手势密码？", "确认", "取消");
                }
                if (oldDialog != null) {
                    oldDialog.show(getFragmentManager(), "dialog1");
                }
                // Success resets the shared counter, so the next verification starts without an
                // image code.
                Secmail.verifyErrorCount = 0;
            } else {
                Secmail.verifyErrorCount++;
                // With 4 earlier failures, this wrong entry brings the counter to 5 and shows and
                // refreshes the image code; below 5 the code row stays hidden.
                if (Secmail.verifyErrorCount >= 5) {// 输错邮箱密码五次后展示验证码
                    checkCodeRequired = true;
                    checkCodeLayout.setVisibility(View.VISIBLE);
                    if (checkView != null) {
                        checkView.refresh();// 验证码的图片要刷新一下，否则原始状态是空白的内容
                    }
                } else {
                    checkCodeRequired = false;
                    checkCodeLayout.setVisibility(View.GONE);
                }
                ToastHelper.getInstance(this).showShort("邮箱密码输入错误");
                // Only the password field is cleared after a mismatch; the image code input keeps
                // its text.
                passwordInput.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the image clears the code input and draws a new code.
            case R.id.checkView:
                checkCodeInput.requestFocus();
                checkCodeInput.setText("");
                checkView.refresh();
                break;
            case R.id.btn_veriry:
                verifyPassword();
                break;
            default:
                break;
        }

    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the same "dialog1" confirm dialog as the success branch of verifyPassword, reusing an
     * existing fragment if there is one.
     */
    private void showConfirmDialog() {
        DialogFragment oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("dialog1");
        if (oldDialog == null) {
            oldDialog = CustomConfirmDialog.newInstance(ACTION_CHANGE_PASSWORD, "验证通过，是否重设手势密码？", "确认", "取消");
        }
        if (oldDialog != null) {
            oldDialog.show(getFragmentManager(), "dialog1");
        }
    }

    @Override
    public final void onPositive(DialogFragment dialog, int action) {
        switch (action) {
            case ACTION_CHANGE_PASSWORD:
                finishWithResult();
                LockActivity.start(this, PasswordAction.ChangePass);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onNegative(DialogFragment dialog, int action) {
        finishWithResult();
    }
}
