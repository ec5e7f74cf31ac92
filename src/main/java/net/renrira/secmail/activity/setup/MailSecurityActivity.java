/*
 * Signs a user in to an account service with an account and password, then sends the account name
 * and a phone number in a security API request. attemptLogin hides the keyboard, checks the typed
 * values, shows a progress dialog and starts a Login request whose outcome goes to
 * registerCallback. When the server asks for a captcha, showCaptcha shows it and the next attempt
 * sends it. onResult saves the signed-in account and looks for a phone number in the SIM, then the
 * stored number, then a dialog answered in onPhoneInput. loginWithAccount then sends the request
 * off the main thread through sendRequest. Launching with both intent extras starts the login as
 * soon as onCreate has wired the views.
 */
package net.renrira.secmail.activity.setup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.accounts.callbacks.ConnectionListener;
import com.qihoo360.accounts.callbacks.LoginListener;
import com.qihoo360.accounts.models.RawPayload;
import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.request.CaptchaManager;
import com.qihoo360.accounts.request.Login;

import net.renrira.secmail.R;
import net.renrira.secmail.fragment.CustomInputPhoneDialog;
import net.renrira.secmail.fragment.PhoneInputListener;
import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.helper.PhoneFormatValidator;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.request.LoginParams;
import net.renrira.secmail.view.ActionDialog;
import net.renrira.secmail.view.OnDialogListener;
import net.renrira.secmail.view.QAccountEditText;
import net.renrira.secmail.view.ToastHelper;

import org.json.JSONObject;

public class MailSecurityActivity extends MailSecurityBaseActivity implements View.OnClickListener,
		View.OnTouchListener, PhoneInputListener {

	private static final int NO_ERROR_CODE = 0;

	@Override
	public final void onPrepare() {}

	@Override
	public final void onPhoneInput(DialogFragment dialog, String number) {
		// Empty or badly formed input returns here without closing the dialog, so the user can
		// correct the number in place.
		if (StringUtils.isEmpty(number)) {
			ToastHelper.getInstance(MailSecurityActivity.this).showShort("手机号码不能为空");
			return;
		}
		if (!PhoneFormatValidator.isValid(number)) {
			ToastHelper.getInstance(MailSecurityActivity.this).showShort("手机号码格式不正确");
			return;
		}
		// Only a valid number gets this far: the dialog closes and the number is stored, so a
		// later onResult finds it through getMulPhoneNumber instead of asking again.
		dialog.dismiss();
		LoginAccountStore.saveMulPhoneNumber(MailSecurityActivity.this, number);
		loginWithAccount(LoginAccountStore.getLoginAccount(this).username, number);
	}

	@Override
	public final void onResult(UserInfo result) {
		// Without a SIM card the flow stops after a toast: the account is not saved and no
		// security request is sent.
		if (!NetworkHelper.hasSimCard(this)) {
			ToastHelper.getInstance(MailSecurityActivity.this).showShort("安全邮登录成功,请插入SIM卡");
			dismissLoading();
		} else {
			// The account is stored twice, through BrowserHelper with the form host and in
			// LoginAccountStore, which onPhoneInput later reads for the username.
			BrowserHelper.saveAccount(accountCallback, MailSecurityActivity.this, result);
			LoginAccountStore.saveLoginAccount(MailSecurityActivity.this, result.toAccount());
			String phoneNum = NetworkHelper.getPhoneNumber(this);
			// A SIM number such as "+86123" becomes "123"; a number without that prefix is kept as
			// it is.
			if (phoneNum.contains("+86") && phoneNum.startsWith("+86")) {
				phoneNum = phoneNum.replace("+86", "");
			}
			// Fall back to the stored number, then ask the user for one.
			if (StringUtils.isEmpty(phoneNum)) {
				phoneNum = LoginAccountStore.getMulPhoneNumber(MailSecurityActivity.this);
				if (StringUtils.isEmpty(phoneNum)) {
					// The dialog's answer comes back through onPhoneInput, which resumes the
					// login, so here the loading dialog is closed and this call ends.
					CustomInputPhoneDialog.newInstanceWithTitle(
							getResources().getString(R.string.input_local_phonenumber)).show(
							getFragmentManager(), PHONE_INPUT_DIALOG_TAG);
					dismissLoading();
					return;
				}
			}
			// The device path logs in with result.userId, while onPhoneEntered uses the stored
			// account's username.
			loginWithAccount(result.userId, phoneNum);
		}
	}

	@Override
	public final void onComplete(UserInfo result) {}

	@Override
	public final void onError(String message) {
		// Any login failure ends with a toast and a closed loading dialog, with no retry.
		ToastHelper.getInstance(MailSecurityActivity.this).showShort("安全邮登录失败");
		dismissLoading();
	}

	private static final String PHONE_INPUT_DIALOG_TAG = "dialog_inputphone_number";

	/**
	 * The two extras are read back in onCreate, which starts a login at once when both are
	 * non-empty.
	 */
	public static void launch(Context context, String account, String password) {
		Intent i = new Intent();
		i.setClass(context, MailSecurityActivity.class);
		i.putExtra("account", account);
		i.putExtra("password", password);
		context.startActivity(i);
	}

	/**
	 * Set on each progress dialog that attemptLogin opens.
	 */
	private final OnDialogListener loadingCallback = new DialogDismissListener(this);
	public ActionDialog loadingView;

	final void dismissLoading() {
		BrowserHelper.hideDialog(MailSecurityActivity.this, loadingView);
	}

	final void notifyAccountResult(UserInfo res) {
		accountCallback.getAuthCallback().onResult(res);
	}

	private void dismissDialogs() {
		BrowserHelper.releaseDialog(loadingView);
		BrowserHelper.releaseDialog(errorDialog);
	}

	/**
	 * Without a network the loading dialog closes and a toast is shown, and no request is sent.
	 * Otherwise the response reaches a LoginResultCallback that keeps the user name it was sent
	 * with.
	 */
	private void loginWithAccount(String userName, String loginPhoneNum) {
		if (!NetworkHelper.isNetworkAvailable(this)) {
			dismissLoading();
			ToastHelper.getInstance(this).showShortResource(R.string.network_is_not_available);
		} else {
			// init only loads the common parameters; the request comes from the static create.
			LoginParams.init();
			sendRequest(LoginParams.create(userName, loginPhoneNum), new LoginResultCallback(this, userName));
		}
	}

	public void fastRegist(View v) {
		MailSecurityFastRegistActivity.launch(this);
	}

	public void forgotPwd(View v) {
		MailSecurityFindPwdActivity.launch(this);
	}

	/**
	 * Starts the same login as the Enter key on the password field.
	 */
	public void loginIm(View v) {
		attemptLogin(this, accountInput, passwordInput);
	}

	private void showErrorDialog() {
		BrowserHelper.hideDialog(MailSecurityActivity.this, errorDialog);
	}

	Dialog errorDialog;
	boolean accountCheckRunning;
	private final View.OnKeyListener layoutKeyListener = new EnterKeyListener(this);

	/**
	 * Enter on the password field starts the login and consumes the key. Any other key or view
	 * returns false, so normal handling goes on.
	 */
	private final View.OnKeyListener passwordKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (v.getId() != R.id.et_password || keyCode != KeyEvent.KEYCODE_ENTER) {
				return false;
			}
			attemptLogin(MailSecurityActivity.this, accountInput, passwordInput);
			return true;
		}
	};

	final void showDefaultError() {
		// Shows the error dialog with fixed arguments and an empty message.
		BrowserHelper.showErrorDialog(this, 1, 10002, 201011, "");
	}

	/**
	 * Only code 5009 with a non-null ext gets a message built from restTimes. For "3", the value
	 * lies in 0..RETRY_LIMIT, so msg becomes the first string, then 3, then the last string. "7",
	 * a missing value (default "-1") or a non-number (the parse fails and -1 is kept) leave msg as
	 * given.
	 */
	final void showLoginError(int id, int code, String msg, JSONObject ext) {
		if (code == 5009 && ext != null) {
			int restTimes = -1;
			try {
				restTimes = Integer.parseInt(ext.optString("restTimes", "-1"));
			} catch (Exception e) {
				// do nothing
			}
			if ((restTimes <= RETRY_LIMIT) && (restTimes >= 0)) {
				StringBuilder sb = new StringBuilder(getResources().getString(R.string.qihoo_accounts_login_pwd_error_first));
				sb.append(restTimes);
				sb.append(getResources().getString(R.string.qihoo_accounts_login_pwd_error_last));
				msg = sb.toString();
			}
		}
		BrowserHelper.showErrorDialog(this, 1, id, code, msg);
	}

	QAccountEditText accountInput;
	EditText passwordInput;
	private View captchaLayout;
	private ImageView captchaImage;
	private EditText captchaInput;
	private String captchaToken = "";
	/**
	 * Set when a login request starts; attemptLogin checks it, so a second tap or Enter press does
	 * not send another request.
	 */
	boolean loginInProgress;
	public final void attemptLogin(final Context context, final QAccountEditText accountInput,
			final EditText passwordInput) {
		// The keyboard is hidden on every call, even when a login is already running or the input
		// is rejected.
		BrowserHelper.hideSoftInput(context, accountInput);
		BrowserHelper.hideSoftInput(context, passwordInput);
		if (!loginInProgress) {
			final String username = accountInput.getAccount().toString();
			final String password = passwordInput.getText().toString();

			// If either check fails, nothing more happens here: no dialog and no request.
			if (BrowserHelper.isAccountValid(context, username) && BrowserHelper.isPasswordValid(context, password)) {
				loginInProgress = true;
				// The progress dialog opens before the request is built, so it is on screen while
				// the request runs.
				loadingView = BrowserHelper.showProgressDialog(context, 1);
				loadingView.setOnDialogListener(loadingCallback);
				// The request is built on the application context and the host's main looper;
				// results come back through registerCallback. A shown captcha goes with its token.
				String captchaCode = captchaLayout.getVisibility() == View.VISIBLE
						? captchaInput.getText().toString().trim() : "";
				new Login(context.getApplicationContext(), accountCallback.getAccountInfo(),
						accountCallback.getMainLooper(), this.registerCallback).login(username, password,
								captchaToken, captchaCode, DEFAULT_SOURCE);
			}
		}
	}

	/**
	 * Once the flag is set, later calls send no further captcha request; replies go to
	 * checkCallback.
	 */
	final void startAccountCheck() {
		if (!accountCheckRunning) {
			accountCheckRunning = true;
			new CaptchaManager(getApplicationContext(), accountCallback.getAccountInfo(),
					accountCallback.getMainLooper(), checkCallback).requestCaptcha();
		}
	}

	/**
	 * The server asked for a captcha: its image is shown, and the next login sends the typed code
	 * with the captcha's token.
	 */
	final void showCaptcha(RawPayload captcha) {
		// A null content type leaves an empty token, the same as the field's start value.
		captchaToken = captcha.contentType == null ? "" : captcha.contentType;
		// The whole data array is decoded as the captcha image.
		captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(captcha.data, 0, captcha.data.length));
		// The previous code is cleared so it is not sent with the new token.
		captchaInput.setText("");
		captchaLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Receives the outcome of each Login that attemptLogin starts.
	 */
	private final LoginListener registerCallback = new LoginCallback(this);
	final ConnectionListener checkCallback = new LoginActionCallback(this);

	private static void doNothing() {}

	/**
	 * A tap on the captcha image asks for a new one.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_captcha_image) {
			startAccountCheck();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_security);
		String title = getResources().getString(R.string.title_activity_account_setup_360login);
		setTitleText(title);
		// All views are found and wired before the auto-login at the end of this method, which
		// reads captchaLayout and both inputs.
		accountInput = (QAccountEditText) findViewById(R.id.et_account);
		passwordInput = (EditText) findViewById(R.id.et_password);
		captchaLayout = findViewById(R.id.login_captcha_layout);
		captchaImage = (ImageView) findViewById(R.id.login_captcha_image);
		captchaImage.setOnClickListener(this);
		captchaInput = (EditText) findViewById(R.id.login_captcha_text);

		passwordInput.setOnKeyListener(passwordKeyListener);
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.qihoo_accounts_login_account_layout);
		layout.setOnKeyListener(this.layoutKeyListener);
		layout.setOnTouchListener(new AccountTouchListener(this));
		layout.getViewTreeObserver().addOnPreDrawListener(new DropdownSizeListener(this, layout));
		final RelativeLayout passwordLayout = (RelativeLayout) findViewById(R.id.qihoo_accounts_login_psw_layout);
		passwordLayout.setOnTouchListener(new PasswordTouchListener(this));
		final TextView btmTipsVIew = (TextView) findViewById(R.id.tv_mail_security_login_tips);
		String expressionStr = "<font color=\"#333333\">请先绑定360帐号，以方便您登录</font><font color=\"#53be32\">mail.example"
				+ "</font><font color=\"#333333\">使用邮件防盗功能</font>";
		btmTipsVIew.setText(Html.fromHtml(expressionStr));

		showPasswordButton = (ImageButton) findViewById(R.id.view_password);
		showPasswordButton.setOnTouchListener(this);
		// 消息邮箱添加360登陆界面，如果帐号密码已经发过，就直接处理
		String account = getIntent().getStringExtra("account");
		String password = getIntent().getStringExtra("password");
		// A login starts without a tap only when both extras are non-empty, as launch passes them.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			accountInput.setAccount(account);
			passwordInput.setText(password);
			attemptLogin(this, accountInput, passwordInput);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog is hidden before both dialogs are released.
		dismissLoading();
		BrowserHelper.hideDialog(this, errorDialog);
		BrowserHelper.releaseDialog(loadingView);
		BrowserHelper.releaseDialog(errorDialog);
	}

	private ImageButton showPasswordButton;
	private boolean passwordVisible;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.view_password:
			// Only ACTION_DOWN toggles, so each press flips the field once between hidden and
			// plain text.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (passwordVisible) {
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				passwordVisible = !passwordVisible;
				passwordInput.requestFocus();
				// The cursor is placed after the last character after each switch.
				passwordInput.setSelection(passwordInput.getText().toString().length());
				((ImageView) v).setImageResource(passwordVisible ? R.drawable.ic_login_show_password_checked
						: R.drawable.ic_login_show_password);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event to the button's other handling.
		return false;
	}
}
