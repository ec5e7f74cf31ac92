/*
 * Registers a new account from an account name and password. doFastRegist requires the terms box
 * to be checked. registerAccount then validates the fields, shows a progress dialog and starts a
 * DownSmsRegister task whose replies go to registerCallback. onComplete saves the new account and
 * closes the dialog, and onPrepare shows the failure toast. For error code 1106, showRegisterError
 * shows a dialog with buttons; its ok button, handled in onClick, opens the login screen with the
 * same credentials and closes this one.
 */
package net.renrira.secmail.activity.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.callbacks.SessionRequestListener;
import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.request.DownSmsRegister;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.view.ActionDialog;
import net.renrira.secmail.view.OnDialogListener;
import net.renrira.secmail.view.ToastHelper;

public class MailSecurityFastRegistActivity extends MailSecurityBaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * The registration failure toast is shown here, not in onError, which is empty.
	 */
	@Override
	public final void onPrepare() {
		ToastHelper.getInstance(MailSecurityFastRegistActivity.this).showShort("360帐号注册失败");
	}

	@Override
	public final void onResult(UserInfo result) {}

	@Override
	public final void onComplete(UserInfo result) {
		ToastHelper.getInstance(MailSecurityFastRegistActivity.this).showShort("360帐号注册成功");
		BrowserHelper.saveAccount(accountCallback, MailSecurityFastRegistActivity.this, result);
		LoginAccountStore.saveLoginAccount(MailSecurityFastRegistActivity.this, result.toAccount());
		dismissLoading();
	}

	@Override
	public final void onError(String message) {}

	/**
	 * The field is static, so it outlives this activity and other classes can reach it through
	 * getRegisterTask. Each registration replaces it.
	 */
	private static DownSmsRegister registerTask;

	public static DownSmsRegister getRegisterTask() {
		return registerTask;
	}

	EditText accountInput;
	EditText passwordInput;
	private CheckBox agreeCheckBox;
	boolean registering;

	private final class RegistKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter on the password field runs the same path as the register button, including the
			// terms check.
			if (v.getId() != R.id.et_password || keyCode != KeyEvent.KEYCODE_ENTER) {
				return false;
			}
			doFastRegist(v);
			return true;
		}
	}

	private final OnDialogListener loadingCallback = new RegistDialogListener(this);
	private ActionDialog loadingView;

	final void registerAccount() {
		// The keyboard is hidden on every call, even when the request is blocked or the input is
		// rejected.
		BrowserHelper.hideSoftInput(this, accountInput);
		BrowserHelper.hideSoftInput(this, passwordInput);
		// While the flag is set, no second registration is started.
		if (!registering) {
			final String username = accountInput.getText().toString();
			final String password = passwordInput.getText().toString();
			if (BrowserHelper.isValidRegistAccount(this, username) && BrowserHelper.isValidRegistPassword(this, password)) {
				registering = true;
				loadingView = BrowserHelper.showProgressDialog(this, 2);
				loadingView.setOnDialogListener(loadingCallback);
				// The callback is given to the constructor and set again through setCallback.
				registerTask = new DownSmsRegister(MailSecurityFastRegistActivity.this.getApplicationContext(),
						accountCallback.getAccountInfo(), registerCallback);
				registerTask.setCallback(this.registerCallback);
				registerTask.register(username, password, true);
			}
		}
	}

	/**
	 * Code 1106 gets a dialog with buttons built from the typed account, and the dialog is kept in
	 * errorDialog so onClick can hide it. Every other code gets the plain error dialog. In both
	 * cases onPrepare on the host's task callback runs afterwards.
	 */
	void showRegisterError(int id, int code, String msg) {
		if (code == 1106) {
			errorDialog = BrowserHelper.showErrorDialogWithButtons(this, MailSecurityFastRegistActivity.this, 2, id, 201013, accountInput.getText().toString());
		} else {
			BrowserHelper.showErrorDialog(this, 2, id, code, msg);
		}
		this.accountCallback.getTaskCallback().onPrepare();
	}

	private final SessionRequestListener registerCallback = new RegistCallback(this);

	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, MailSecurityFastRegistActivity.class);
		context.startActivity(i);
	}

	final void notifyRegisterResult(UserInfo res) {
		accountCallback.getTaskCallback().onComplete(res);
	}

	final void startSmsCaptcha() {
		// Passes the trimmed account and password to the SMS captcha screen.
		MailSecurityRegisterDownSmsCaptchaActivity.launch(this, accountInput.getText().toString()
				.trim(), passwordInput.getText().toString().trim());
	}

	final void dismissLoading() {
		BrowserHelper.hideDialog(this, loadingView);
	}

	Dialog errorDialog;

	public void doFastRegist(final View v) {
		// Registration starts only with the terms box checked; otherwise a toast asks the user to
		// agree first.
		if (agreeCheckBox.isChecked()) {
			registerAccount();
		} else {
			ToastHelper.getInstance(MailSecurityFastRegistActivity.this).showShort("请先同意《360用户服务条款》");
		}
	}

	private void dismissDialogs() {
		BrowserHelper.releaseDialog(loadingView);
		BrowserHelper.releaseDialog(errorDialog);
	}

	private void dismissErrorDialog() {
		BrowserHelper.hideDialog(this, errorDialog);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_accounts_dialog_error_title_icon) {
			dismissErrorDialog();
		} else if (id == R.id.add_accounts_dialog_error_cancel_btn) {
			dismissErrorDialog();
		} else if (id == R.id.add_accounts_dialog_error_ok_btn) {
			// Reopens the login screen with the trimmed credentials, which starts a login there
			// when both are non-empty, then finishes this screen.
			dismissErrorDialog();
			MailSecurityActivity.launch(MailSecurityFastRegistActivity.this, accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
			finish();
		} else if (id == R.id.register_down_sms_license) {
            // Opens the web view with the extra it reads to choose its page.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webview", 4352);
            startActivity(intent);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_security_fastregist);
		String title = getResources().getString(R.string.setup_360_regist);
		setTitleText(title);
		accountInput = (EditText) findViewById(R.id.et_account);
		passwordInput = (EditText) findViewById(R.id.et_password);

		// passwordKeyListener is declared further down, but as a field initializer it is already
		// set when the activity is constructed, before onCreate runs.
		passwordInput.setOnKeyListener(passwordKeyListener);
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_read_agree);
		showPasswordButton = (ImageButton) findViewById(R.id.view_password);
		showPasswordButton.setOnTouchListener(this);
		((TextView) findViewById(R.id.register_down_sms_license)).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoading();
		BrowserHelper.releaseDialog(loadingView);
		BrowserHelper.releaseDialog(errorDialog);
		dismissErrorDialog();
	}

	private final View.OnKeyListener passwordKeyListener = new RegistKeyListener();
	private ImageButton showPasswordButton;
	private boolean passwordVisible;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.view_password:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (passwordVisible) {
						passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					} else {
						passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					passwordVisible = !passwordVisible;
					passwordInput.requestFocus();
					passwordInput.setSelection(passwordInput.getText().toString().length());
					((ImageView) v).setImageResource(passwordVisible ? R.drawable.ic_login_show_password_checked
							: R.drawable.ic_login_show_password);
				}
				break;
			default:
				break;
		}
		return false;
	}
}
