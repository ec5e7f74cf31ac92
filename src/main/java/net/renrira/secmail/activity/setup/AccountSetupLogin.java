/*
 * Drives the sign-in screen that turns a typed address and password into a new mail account. A tap
 * on Next validates the input, looks up or guesses a provider for the domain, builds the account
 * from that provider's server templates or from a "mail." host fallback, and starts an
 * asynchronous duplicate check. Results come back through onValuesChanged: type 0 saves the
 * account and opens the conversation list, type 1 adds a checker fragment, and type 2 moves the
 * provider to its next incoming or outgoing template, or falls back to manual setup once the
 * templates run out. The fields account, provider, accountEmail and accountPassword carry state
 * between these steps, so they must be set before the callbacks arrive. An intent from a partner
 * app can prefill the address or skip setup when the account already exists.
 */
package net.renrira.secmail.activity.setup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.helper.EmailPatterns;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.view.CheckView;
import net.renrira.secmail.view.EmailAutoCompleteTextView;
import net.renrira.secmail.view.ToastHelper;

/**
 * The activity is its own text watcher, click and touch listener and result listener, so every
 * callback below shares the same fields without any handoff.
 */
public class AccountSetupLogin extends AccountSetupActivity implements TextWatcher,
        View.OnClickListener, View.OnTouchListener, IntPairListener {

    /**
     * An intent with this action is read by handlePartnerIntent for prefill and message extras;
     * any other action leaves the screen in its normal state.
     */
    public static final String ACTION_ADD_ACCOUNT_FROM_PARTNER_APP = "net.renrira.secmail.ADD_ACCOUNT_FROM_PARTNER_APP";

    /**
     * Action of the local broadcast that onCreate subscribes LoginAuthFailedReceiver to; it is
     * received only while the activity lives, because onDestroy unregisters it.
     */
    public static final String ACTION_AUTH_FAILED_COUNT_RECEIVER = "net.renrira.secmail.Action.authFailedCountReceiver";

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; the account is stored by
     * UUID and looked up again on restore.
     */
    private static final String STATE_ACCOUNT = "net.renrira.secmail.AccountSetupBasics.account";
    private static final String STATE_PROVIDER = "net.renrira.secmail.AccountSetupBasics.provider";
    private static final String STATE_CHECKED_INCOMING = "net.renrira.secmail.AccountSetupBasics.checkedIncoming";

    /**
     * Boolean extra set only by startManualSetup; when it is true, onCreate shows the manual-setup
     * button in place of Next.
     */
    private static final String EXTRA_MANUAL = "extra_manual";


    EditText passwordInput;
    EmailAutoCompleteTextView emailAddressInput;

    /**
     * Shows the verification code that attemptLogin compares, ignoring case, with checkCodeInput
     * when checkCodeRequired is set.
     */
    CheckView checkView;
    private EditText checkCodeInput;

    private Button nextButton;
    private Button manualSetupButton;
    private ImageButton viewPasswordButton;
    private ImageButton deleteEmailButton;
    private RelativeLayout appIcon;
    private ScrollView loginBackground;
    private LinearLayout manualLoginLayout;


    /**
     * Read once in onCreate (and in setupLayout) to pick the screen variant; it is false unless
     * the launching intent carries EXTRA_MANUAL.
     */
    boolean manualSetup;

    /**
     * Tracks the state of the eye button; onTouch flips it on each press and picks the matching
     * transformation and icon.
     */
    private boolean passwordVisible;
    /**
     * The account under construction; each create call removes the previous one and replaces this
     * reference, and onValuesChanged saves it when type 0 arrives.
     */
    Account account;
    /**
     * Provider from ProviderLookup; the retry path in onValuesChanged mutates its template indexes
     * and URIs, so it is also saved with the instance state.
     */
    Provider provider;
    private boolean checkedIncoming = false;
    private String accountEmail;
    private String accountPassword;

    LinearLayout emailPasswordLayout;

    LinearLayout checkCodeLayout;
    /**
     * When true, attemptLogin rejects an empty or mismatched verification code before any other
     * check runs.
     */
    boolean checkCodeRequired;

    /**
     * Filled only for partner intents whose send_message extra is true; it is passed on when the
     * conversation list is opened, so the message goes out after setup.
     */
    private MessageInfoFromPartnerApp partnerMessage;
    private boolean sendMessage;

/**
 * Kept so that onDestroy can unregister the same instance that was registered.
 */
private LoginAuthFailedReceiver authFailureReceiver;

    /**
     * Create an account from the given username and password strings.
     * <p/>
     * <p>
     * The incoming and outgoing host name is "mail." followed by the domain.
     * </p>
     *
     * @param existingAccount An existing account to be removed first. May be null.
     * @param email           The email account's address
     * @param username        The username portion of the credentials
     * @param password        The password portion of the credentials
     * @param domain          The domain name of the provider (e.g. gmail.com)
     * @return The newly created account.
     */
    private Account createAccountFromCredentials(Account existingAccount, String email,
            String username, String password, String domain) {
        // Removing the previous attempt first means that repeated taps on Next do not pile up
        // half-built accounts for the same screen.
        if (existingAccount != null) {
            CacheUtils.removeAccount(this, existingAccount.getUuid(), true);
        }

        // The new account only becomes permanent when onValuesChanged marks it complete and saves
        // it.
        Account account = AccountManager.getInstance(this).newAccount();
        // 在此设置一个标志位，以便考别邮箱时返回会话列表页不惊屏
        SetupState.setSetupInProgress(true);
        // getDefaultAccountName returns an empty string when there is no default account, so the
        // name is never null.
        account.setName(getDefaultAccountName());
        account.setEmail(email);
        try {
            // URL-encode the credentials so special characters survive in the URI.
            String encodedUsername = URLEncoder.encode(username, "UTF-8");
            // For example, the password "p@ss word" becomes "p%40ss+word", so the '@' and ':'
            // separators of the user-info part stay unambiguous.
            String encodedPassword = URLEncoder.encode(password, "UTF-8");
           // For the domain "example.com" the host becomes "mail.example.com" with the default
           // port (-1); the same URI is used for both store and transport.
           URI storeUri = new URI("placeholder", encodedUsername + ":"
                   + encodedPassword, "mail." + domain, -1, null, null, null);
            account.setStoreUri(storeUri.toString());
            account.setTransportUri(storeUri.toString());
        } catch (UnsupportedEncodingException usee) {
            // This should never happen. UTF-8 is mandated by the Java spec.
            Logger.e("secmail", "Couldn't urlencode username or password.", usee);
        } catch (URISyntaxException use) {
           // The domain is not a valid host name; the URIs are left unset.
        }

        // Make a good guess about the special folder names.
        account.setDraftsFolderName(getString(R.string.special_mailbox_name_drafts));
        account.setTrashFolderName(getString(R.string.special_mailbox_name_trash));
        account.setSentFolderName(getString(R.string.special_mailbox_name_sent));
        account.setArchiveFolderName(getString(R.string.special_mailbox_name_archive));
        account.setSpamFolderName(getString(R.string.special_mailbox_name_spam));

        // The domain overrides run after the defaults, so they win; this check matches the raw
        // domain suffix, while the provider variant below checks the incoming host with a leading
        // dot.
        if (domain.endsWith("yahoo.com")) {
            account.setSpamFolderName("Bulk Mail");
        }
        if(domain.endsWith("qq.com")){
			account.setSentFolderName(getString(R.string.qq_special_mailbox_name_sent));
            account.setDraftsFolderName(getString(R.string.qq_special_mailbox_name_drafts));
			account.setTrashFolderName(getString(R.string.qq_special_mailbox_name_trash));  
			account.setSpamFolderName(getString(R.string.qq_special_mailbox_name_spam));
		}
        
        // setupData is how the chosen account reaches later screens such as the help and
        // conversation list activities.
        setupData.setAccountUuid(account.getUuid());
        return account;
    }

    /*
     * Create an account from the server settings of the given provider.
     */
    private Account createAccountFromProvider(Account existingAccount, String email, Provider provider) {
        // Same replace-then-create order as createAccountFromCredentials, so retries through the
        // provider path also leave one pending account.
        if (existingAccount != null) {
            CacheUtils.removeAccount(this, existingAccount.getUuid(), true);
        }

        Account account = AccountManager.getInstance(this).newAccount();
        // 在此设置一个标志位，以便考别邮箱时返回会话列表页不惊屏
        SetupState.setSetupInProgress(true);
        account.setName(getDefaultAccountName());
        account.setEmail(email);
        // The URIs with credentials come from Provider.setUserCredentials, which must have been
        // called first; setupAccountWithProvider does that right before.
        account.setStoreUri(provider.incomingUriWithCredentials.toString());
        account.setTransportUri(provider.outgoingUriWithCredentials.toString());

        account.setSentFolderName(getString(R.string.special_mailbox_name_sent));
        account.setDraftsFolderName(getString(R.string.special_mailbox_name_drafts));
        account.setTrashFolderName(getString(R.string.special_mailbox_name_trash));
        account.setArchiveFolderName(getString(R.string.special_mailbox_name_archive));
        account.setSpamFolderName(getString(R.string.special_mailbox_name_spam));
        // The host is lowercased before matching, so "IMAP.MAIL.EXAMPLE.COM"-style hosts still
        // compare correctly against the suffixes.
        if (provider.incomingUri.getHost().toLowerCase(Locale.getDefault()).endsWith(".yahoo.com")) {
            account.setSpamFolderName("Bulk Mail");
        }
        // Either of these two suffixes selects the same set of localized folder names.
        if (provider.incomingUri.getHost().toLowerCase(Locale.getDefault()).endsWith(".qq.com")
                || provider.incomingUri.getHost().toLowerCase(Locale.getDefault()).endsWith(".foxmail.com")) {
            account.setSentFolderName(getString(R.string.qq_special_mailbox_name_sent));
            account.setDraftsFolderName(getString(R.string.qq_special_mailbox_name_drafts));
            account.setTrashFolderName(getString(R.string.qq_special_mailbox_name_trash));
            account.setSpamFolderName(getString(R.string.qq_special_mailbox_name_spam));
        }
        // The delete policy is chosen from the scheme prefix of the incoming URI; any other scheme
        // keeps the account's default policy.
        if(provider.incomingUri.toString().startsWith("imap")){
			account.setDeletePolicy(2);
		}else if(provider.incomingUri.toString().startsWith("pop3")){
			account.setDeletePolicy(0);
		}else if(provider.incomingUri.toString().startsWith("eas")){
			account.setDeletePolicy(2);
		}
        setupData.setAccountUuid(account.getUuid());
        return account;
    }

    /**
     * Any Context works here; FLAG_ACTIVITY_MULTIPLE_TASK is added to the intent before it starts.
     */
    public static void startManualSetup(Context activity) {
        Intent i = new Intent(activity, AccountSetupLogin.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_MANUAL, true);
        i.putExtras(bundle);
        // The Bundle carries only EXTRA_MANUAL, which onCreate reads to show the manual variant.
        i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view lookups below depend on this layout; they must run after setContentView or
        // findViewById returns null.
        setContentView(R.layout.secmail_account_setup_login);

        checkView = (CheckView) findViewById(R.id.checkView);
        checkView.setOnClickListener(this);

        checkCodeInput = (EditText) findViewById(R.id.et_checkcode);

        checkCodeLayout = (LinearLayout) findViewById(R.id.ll_checkcode);

        emailPasswordLayout = (LinearLayout) findViewById(R.id.ll_email_password);
        emailAddressInput = (EmailAutoCompleteTextView) findViewById(R.id.emailAddress);
        passwordInput = (EditText) findViewById(R.id.emailPassword);
        nextButton = (Button) findViewById(R.id.next);
        manualSetupButton = (Button) findViewById(R.id.manual_setup);
        manualLoginLayout = (LinearLayout) findViewById(R.id.manual_login_layout);
        viewPasswordButton = (ImageButton) findViewById(R.id.view_password);
        deleteEmailButton = (ImageButton) findViewById(R.id.delete_mail_account);

        manualLoginLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        manualSetupButton.setOnClickListener(this);
        viewPasswordButton.setOnTouchListener(this);
        // The address field gets a layout-change listener, a text watcher and an item-click
        // listener for suggestions; the password field gets a text watcher and an editor-action
        // listener.
        emailAddressInput.addOnLayoutChangeListener(new LoginLayoutListener(this));
        emailAddressInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        passwordInput.setOnEditorActionListener(new LoginEditorListener(this));
        // 自动填写功能分界点
        this.emailAddressInput.setOnItemClickListener(new LoginItemClickListener(this));
        setActionBarTitle(getResources().getString(R.string.setup_add_account));
        deleteEmailButton.setOnClickListener(this);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // A missing extras bundle leaves manualSetup at false; the catch also falls back to false
        // if reading the extra throws.
        if (extras != null) {
            try {
                manualSetup = extras.getBoolean(EXTRA_MANUAL, false);
            } catch (Exception e) {
                Logger.e("secmail", "获取EXTRA_MANUAL失败：" + e);
                manualSetup = false;
            }
        }

        appIcon = (RelativeLayout) findViewById(R.id.app_icon);
        TextView addAccountHint = (TextView) findViewById(R.id.addAccountHint);
        // Three screen variants: manual setup, first launch with no accounts (action bar hidden
        // and app icon shown), and adding one more account (login colors applied).
        if (manualSetup) {
            loginBackground = (ScrollView) findViewById(R.id.login_background);
            loginBackground.setBackgroundColor(getResources().getColor(R.color.bg_login));
            this.getActionBar().show();
            this.getActionBar().setTitle(R.string.account_setup_basics_manual_setup_action);
            manualSetupButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            manualLoginLayout.setVisibility(View.GONE);
        } else if (AccountManager.getInstance(this).getAccounts().length == 0) {

            // The first-account branch hides the action bar, so no home button is shown there.
            this.getActionBar().hide();
            addAccountHint.setVisibility(View.VISIBLE);
            appIcon.setVisibility(View.VISIBLE);

        } else if (AccountManager.getInstance(this).getAccounts().length > 0) {

            loginBackground = (ScrollView) findViewById(R.id.login_background);
            loginBackground.setBackgroundColor(getResources().getColor(
                    R.color.bg_login));
            TextView clickToHelpTextView = (TextView) findViewById(R.id.txv_click_to_help);
            clickToHelpTextView.setTextColor(getResources().getColor(
                    R.color.text_color_click_to_help));
            TextView loginDescrip = (TextView) findViewById(R.id.txv_login_descrip);
            loginDescrip.setTextColor(getResources().getColor(
                    R.color.textview_color_grey));
        }

        
		// Registered here and unregistered in onDestroy; registering elsewhere would replace the
		// reference and break that pairing.
		LocalBroadcastManager br = LocalBroadcastManager.getInstance(this);
		authFailureReceiver = new LoginAuthFailedReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_AUTH_FAILED_COUNT_RECEIVER);
		br.registerReceiver(authFailureReceiver, filter);
        
        
        // Runs last because it may call setText on the address field or finish the activity, both
        // of which need the views bound above.
        handlePartnerIntent(intent);

    }
    
    /**
     * Handles only ACTION_ADD_ACCOUNT_FROM_PARTNER_APP; other intents, or a null intent, leave
     * partnerMessage as it was.
     */
    private void handlePartnerIntent(Intent intent) {
        if (intent != null) {
            // 处理与其他应用联动时的动作
            partnerMessage = null;
            // equals is called on the constant, so an intent with no action takes the normal path
            // instead of throwing.
            if (ACTION_ADD_ACCOUNT_FROM_PARTNER_APP.equals(intent.getAction())) {
                // send_message selects between two modes: forwarding a composed message, or just
                // naming an account through the lanxin_account extra.
                sendMessage = intent.getBooleanExtra("send_message", false);

                // The message is always built in this mode, even when no sender is given, so a
                // later successful setup can still open it.
                if (sendMessage) {
                    ArrayList<String> replyReceiver = intent.getStringArrayListExtra("receiver_to");
                    ArrayList<String> replyCCReceiver = intent.getStringArrayListExtra("receiver_cc");
                    ArrayList<String> replyBCCReceiver = intent.getStringArrayListExtra("receiver_bcc");
                    ArrayList<String> replyFroms = intent.getStringArrayListExtra("receiver_from");
                    ArrayList<String> attachmentPaths = intent
                            .getStringArrayListExtra("message_attachment");
                    String subject = intent.getStringExtra("message_subject");
                    String content = intent.getStringExtra("message_content");
                    partnerMessage = new MessageInfoFromPartnerApp(replyReceiver, replyCCReceiver,
                            replyBCCReceiver, replyFroms, attachmentPaths, subject, content);

                    // Only the first entry of receiver_from is used; an empty or missing list
                    // leaves the address field untouched.
                    if (replyFroms != null) {
                        if (replyFroms.size() > 0) {
                            String foundedEmailAddress = replyFroms.get(0);
                            // A sender that is set up already sends the message without a new setup.
                            Account sender = AccountManager.getInstance(this).findAccountByEmail(foundedEmailAddress.trim());
                            // The early return skips the prefill below because the activity is
                            // finishing.
                            if (sender != null) {
                                ConversationListActivity.openWithSetupAndMessage(this, sender.getUuid(), setupData, partnerMessage);
                                finish();
                                return;
                            }
                            // The selection is placed after the trimmed text, so the cursor ends
                            // up at the end of the address.
                            emailAddressInput.setText(foundedEmailAddress.trim());
                            emailAddressInput.setSelection(emailAddressInput.getText().toString()
                                    .trim().length());
                        }
                    }

                } else {
                    // If this extra is missing, nothing happens and the user types the address by
                    // hand.
                    String partnerAccount = intent.getStringExtra("lanxin_account");
                    if (partnerAccount != null) {
                        Account exitAcc = AccountManager.getInstance(this).findAccountByEmail(partnerAccount.trim());
                        // Unlike the send branch, there is no return after finish(), but nothing
                        // follows in this method anyway.
                        if (exitAcc != null) {
                            ConversationListActivity.startWithSetup(this, exitAcc.getUuid(), setupData);
                            finish();
                        } else {
                            emailAddressInput.setText(partnerAccount.trim());
                            emailAddressInput.setSelection(emailAddressInput.getText().toString()
                                    .trim().length());
                        }
                    }
                }
            }
        }
    }

    /**
     * The first failed check wins, in this order: empty address, malformed address, empty
     * password; isAlert only decides whether a toast is shown.
     */
    private boolean isInputValid(boolean isAlert) {
        boolean ispass = false;
        String userName = emailAddressInput.getText().toString().trim();
        String userPassword = passwordInput.getText().toString().trim();
        // The keyboard is hidden on every call, whether or not validation passes.
        InputMethodUtil.hideSoftInput(this);
        // Both values are trimmed first, so an address made of spaces counts as empty.
        if (StringUtils.isEmpty(userName)) {
            if (isAlert)
                ToastHelper.getInstance(this).showShortResource(R.string.email_address_empty_error);
        } else if (!EmailPatterns.EMAIL_ADDRESS.matcher(userName).matches()) {
            if (isAlert)
                ToastHelper.getInstance(this).showShortResource(R.string.email_address_validate_error);
		} else if (StringUtils.isEmpty(userPassword)) {
            if (isAlert)
                ToastHelper.getInstance(this).showShortResource(R.string.email_password_required);
        } else {
            ispass = true;
        }
        return ispass;
    }


    /**
     * Opens the screen in its normal (non-manual) variant, since no EXTRA_MANUAL is added.
     */
    public static void launch(Context activity) {
        Intent i = new Intent(activity, AccountSetupLogin.class);
        i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        activity.startActivity(i);
    }

/**
 * Creates a new LoginAuthFailedReceiver, stores it in authFailureReceiver and registers it on the
 * local broadcast bus for ACTION_AUTH_FAILED_COUNT_RECEIVER.
 */
private void registerAuthReceiver()
{
	LocalBroadcastManager br = LocalBroadcastManager.getInstance(this);
	authFailureReceiver = new LoginAuthFailedReceiver(this);
	IntentFilter filter = new IntentFilter();
	filter.addAction(ACTION_AUTH_FAILED_COUNT_RECEIVER);
	br.registerReceiver(authFailureReceiver, filter);
}

	
    /**
     * The button is disabled while validating and building so repeated taps in between do nothing;
     * it is enabled again on both exits.
     */
    final void checkAndSetupManually() {
        manualSetupButton.setEnabled(false);
        if (!isInputValid(true)) {
            manualSetupButton.setEnabled(true);
            return;
        }
        // Returns after the duplicate check has started; the check itself runs asynchronously.
        setupAccountManually();
        manualSetupButton.setEnabled(true);

    }

    /**
     * With valid input for an address that has no cached account UUID, an account is built first
     * so the help screen receives its domain and UUID; otherwise it opens with null setup data.
     */
    private void goToAccountHelp() {
        // isInputValid(false) validates silently, so opening help never shows an error toast.
        if (isInputValid(false)) {
            accountEmail = emailAddressInput.getText().toString().trim();
            accountPassword = passwordInput.getText().toString().trim();
            String userName = accountEmail;
            if (CacheUtils.findAccountUuid(AccountSetupLogin.this, accountEmail) == null) {
                String[] s = accountEmail.split("@");
                String domainName = s[1].trim();
                account = createAccountFromCredentials(account, accountEmail, userName,
                        accountPassword, domainName);
                setupData.setDomain(domainName);
                setupData.setAccountUuid(account.getUuid());
                // The account UUID is also set inside createAccountFromCredentials; this repeats
                // it on the same setupData.
                AccountSetupHelpActivity.start(this, setupData);// 打开“帮助”界面
            } else {
                AccountSetupHelpActivity.start(this, null);// 打开“帮助”界面
            }
        } else {
            AccountSetupHelpActivity.start(this, null);// 打开“帮助”界面
        }
    }

    /**
     * 根据EditText长度显示或隐藏右边的清除EditText的图标
     */
    private void displayDeleteImageButton() {
        // The clear button appears as soon as the address has at least one character, spaces
        // included, since the text is not trimmed here.
        if (emailAddressInput.getText().toString().length() > 0) {
            deleteEmailButton.setVisibility(View.VISIBLE);
        } else {
            deleteEmailButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called from afterTextChanged for both fields, so the check runs after every edit; it only
     * acts when the address is empty and the password is not.
     */
    private void clearPasswordWithoutEmail() {
        // 如果密码框有内容，则邮箱框内容被删除之后密码框应该相应清空。
        if (TextUtils.isEmpty(emailAddressInput.getText())
                && !TextUtils.isEmpty(passwordInput.getText())) {
            // Setting the password to empty fires afterTextChanged again, but the second pass
            // finds the password empty and stops.
            passwordInput.setText("");
            emailAddressInput.requestFocus();
        }
    }

    /**
     * Attempt to determine configured name associated with the account. Return the default account
     * name.
     *
     * @return String name of default account.
     */
    private String getDefaultAccountName() {

        // Any exception while reading the default account is logged and treated like having no
        // default account.
        String name = null;
        try {
            final Account account = AccountManager.getInstance(this).getDefaultAccount();
            if (account != null) {
                name = account.getName();
            }
        } catch (Exception e) {
            Logger.e("secmail", "Could not get default account name", e);
        }
        // The null check turns both "no default account" and "lookup failed" into an empty name.
        if (name == null) {
            name = "";
        }

        return name;
    }

    /**
     * Returns the name of the default account, or null if there is none.
     *
     * @return String name of the default account.
     */
    private String getDefaultAccount() {
        // Unlike getDefaultAccountName, this returns null when there is no default account and
        // does not catch exceptions.
        final Account account = AccountManager.getInstance(this).getDefaultAccount();
        return account != null ? account.getName() : null;
    }

    /**
     * Provider path: credentials are written into the provider's URI templates, the account is
     * rebuilt from them, and the duplicate check starts with true as its fourth argument.
     */
    @SuppressLint("NewApi")
    final void setupAccountWithProvider() {
        accountEmail = emailAddressInput.getText().toString().trim();
        accountPassword = passwordInput.getText().toString().trim();
        try {
            // May throw URISyntaxException when the credentials cannot form valid URIs; the catch
            // then switches to the "mail." host fallback.
            provider.setUserCredentials(accountEmail, accountPassword);

            // The current account is captured before being replaced so createAccountFromProvider
            // can remove it.
            final Account existingAccount = account;
            final String email = accountEmail;
            final Provider provider = this.provider;

            account = createAccountFromProvider(existingAccount, email, provider);

            // On SDK levels above 11 the task goes to the thread pool so it runs in parallel with
            // other AsyncTasks; older levels use plain execute().
            if (Build.VERSION.SDK_INT > 11) {
                new DuplicateAccountCheckTask(this, AccountSetupLogin.this, accountEmail, true, account)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new DuplicateAccountCheckTask(this, AccountSetupLogin.this, accountEmail, true, account)
                        .execute();
            }
        } catch (URISyntaxException e) {
            // Fallback when the provider templates cannot hold these credentials.
            setupAccountManually();
        }
    }

    /**
     * Manual path: the account is built from a "mail." host and the duplicate check starts with
     * false as its fourth argument; any error toasts come from the callers' validation, not from
     * here.
     */
    @SuppressLint("NewApi")
    private void setupAccountManually() {
        accountEmail = emailAddressInput.getText().toString().trim();
        accountPassword = passwordInput.getText().toString().trim();

        String userName = accountEmail;
        // This assumes the address contains '@'; both callers validate first, so s[1] exists.
        String[] s = accountEmail.split("@");
        String domainName = s[1].trim();

        String email = accountEmail;
        String password = accountPassword;
        // Passing the current account makes createAccountFromCredentials remove it before the new
        // one is made.
        account = createAccountFromCredentials(account, email, userName, password, domainName);
        setupData.setDomain(domainName);

        // Same executor choice by SDK level as in setupAccountWithProvider.
        if (Build.VERSION.SDK_INT > 11) {
            new DuplicateAccountCheckTask(this, AccountSetupLogin.this, accountEmail, false, account)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DuplicateAccountCheckTask(this, AccountSetupLogin.this, accountEmail, false, account)
                    .execute();
        }

    }


    /**
     * Applies the same three-way screen variant as onCreate: manual setup, first account, or one
     * more account.
     */
    private void setupLayout(){
        appIcon = (RelativeLayout) findViewById(R.id.app_icon);
        TextView addAccountHint = (TextView) findViewById(R.id.addAccountHint);
        if (manualSetup) {
            loginBackground = (ScrollView) findViewById(R.id.login_background);
            loginBackground.setBackgroundColor(getResources().getColor(R.color.bg_login));
            this.getActionBar().show();
            this.getActionBar().setTitle(R.string.account_setup_basics_manual_setup_action);
            manualSetupButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            manualLoginLayout.setVisibility(View.GONE);
        } else if (AccountManager.getInstance(this).getAccounts().length == 0) {
            this.getActionBar().hide();
            addAccountHint.setVisibility(View.VISIBLE);
            appIcon.setVisibility(View.VISIBLE);
        } else if (AccountManager.getInstance(this).getAccounts().length > 0) {

            loginBackground = (ScrollView) findViewById(R.id.login_background);
            loginBackground.setBackgroundColor(getResources().getColor(R.color.bg_login));
            TextView clickToHelpTextView = (TextView) findViewById(R.id.txv_click_to_help);
            clickToHelpTextView.setTextColor(getResources().getColor(R.color.text_color_click_to_help));
            TextView loginDescrip = (TextView) findViewById(R.id.txv_login_descrip);
            loginDescrip.setTextColor(getResources().getColor(R.color.textview_color_grey));
        }
    }

    /**
     * Result callback: type 0 completes setup, type 1 adds a checker fragment, and type 2 moves to
     * the next server template, using stage bit 0 to choose outgoing over incoming; other types
     * only pop the back stack.
     */
    @Override
    public void onValuesChanged(int type, int stage) {

        // Pops the top back-stack entry first, which for the checks started in this method is the
        // checker fragment they added, before the next step is queued.
        getFragmentManager().popBackStack();

        switch (type) {
            // With a null account this case does nothing, and the activity stays open.
            case 0: {


                if (account != null) {
                    // Accounts whose store URI starts with "eas" have their sync state reset and
                    // get protocol type "3" before the save.
                    if(account.getStoreUri().startsWith("eas")){
                    	account.resetEasSyncState();
                    	account.setProtocolType("3");
                    }
                    account.setDescription(account.getEmail());
                    // The account is marked complete before save, so the stored copy is no longer
                    // pending.
                    account.markSetupComplete();
                    account.save(AccountManager.getInstance(this));
                    // 标志setupActivity执行完毕，文件夹列表页可以进行加载，用于恢复联系人功能。
                    SetupState.setSetupInProgress(false);
                    // Folder listing starts right after the save, so the new account has folders
                    // once the conversation list opens.
                    MessagingController messagingController = MessagingController.getInstance(getApplication());
                    messagingController.listFolders(account, true, null);

                    Secmail.updateServices(this);

                    // sendMessage was set by handlePartnerIntent; when it is true, partnerMessage
                    // goes along so the message can be sent from the new account.
                    if (sendMessage) {
                        ConversationListActivity.openWithSetupAndMessage(this, account.getUuid(), setupData, partnerMessage);
                    } else {
                        ConversationListActivity.startWithSetup(this, account.getUuid(), setupData);
                    }
                    // finish runs on both branches, so back from the conversation list does not
                    // return to this screen.
                    finish();

                }
                break;
            }
            // Adds a checker fragment created with argument 3, the same argument the incoming
            // retry below uses.
            case 1: {
                AccountCheckSettingsFragment checkerFragment = null;
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                checkerFragment = AccountCheckSettingsFragment.newInstance(3);
                ft.add(checkerFragment, "AccountCheckStgFrag");
                ft.addToBackStack(null);
                ft.commit();
                break;
            }
            // For example, stage 3 has bit 0 set and retries outgoing, while stage 2 does not and
            // retries incoming.
            case 2: {
                AccountCheckSettingsFragment checkerFragment = null;
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                boolean isOutgoing = (stage & 1) != 0;
                try {
                    if (isOutgoing) {
                        // Try the next outgoing server template, if any
                        if (provider.outgoingIndex < provider.outgoingUris.size() - 1) {
                            // With three outgoing templates the index goes 0 to 1 to 2; at 2 the
                            // check 2 < 2 fails and the else branch runs.
                            provider.outgoingIndex +=1;
                            // The URI and username lists are read at the same index, so they must
                            // stay the same length; only then does setUserCredentials rebuild the
                            // URI with credentials used next.
                            provider.outgoingUri = (URI) provider.outgoingUris.get(provider.outgoingIndex);
                            provider.outgoingUsername = (String) provider.outgoingUsernames.get(provider.outgoingIndex);
                            provider.setUserCredentials(accountEmail, accountPassword);
                            account.setTransportUri(provider.outgoingUriWithCredentials.toString());
                            checkerFragment = AccountCheckSettingsFragment.newInstance(2);
                            ft.add(checkerFragment, "AccountCheckStgFrag");
                            ft.addToBackStack(null);
                            ft.commit();
                        } else {
                            // Once every template has been tried, a toast is shown and the flow
                            // falls back to manual setup, which validates the fields again.
                            ToastHelper.getInstance(this).showShortResource(R.string.account_setup_failed_autologin);
                            checkAndSetupManually();
                        }
                    } else {
                        // Same stepping as the outgoing branch, but over the incoming lists,
                        // updating the store URI and using argument 3 for the checker.
                        if (provider.incomingIndex < provider.incomingUris.size() - 1) {
                            provider.incomingIndex += 1;
                            provider.incomingUri = (URI) provider.incomingUris.get(provider.incomingIndex);
                            provider.incomingUsername = (String) provider.incomingUsernames.get(provider.incomingIndex);
                            provider.setUserCredentials(accountEmail, accountPassword);
                            account.setStoreUri(provider.incomingUriWithCredentials.toString());
                            checkerFragment = AccountCheckSettingsFragment.newInstance(3);
                            ft.add(checkerFragment, "AccountCheckStgFrag");
                            ft.addToBackStack(null);
                            ft.commit();
                        } else {
                            ToastHelper.getInstance(this).showShortResource(R.string.account_setup_failed_autologin);
                            checkAndSetupManually();
                        }
                    }
                } catch (URISyntaxException e) {

                    // A template that cannot take the credentials drops straight to the "mail."
                    // host fallback, without a toast.
                    setupAccountManually();
                }
                break;
            }
            default:
                break;
        }
    }

    

    /**
     * Shared by both fields, so any edit updates the clear button and may clear the password.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        displayDeleteImageButton();
        clearPasswordWithoutEmail();

    }

    /**
     * Flow for the Next button: verification code (if required), field validation, provider
     * lookup, then one of the two setup paths or a note dialog.
     */
    protected final void attemptLogin() {
        // The code check runs before isInputValid, so a wrong code stops here without checking the
        // address.
        if (checkCodeRequired) {
            String checkCode = checkCodeInput.getText().toString().trim();
            if (StringUtils.isEmpty(checkCode)) {
                ToastHelper.getInstance(this).showShortResource(R.string.setup_account_login_checkcode_cannotbe_null);
                return;
            }

            // equalsIgnoreCase means "ab3d" matches a displayed "AB3D".
            if (!checkCode.equalsIgnoreCase(checkView.getCode())) {
                ToastHelper.getInstance(this).showShortResource(R.string.setup_account_login_checkcode_input_error);
                return;
            }
        }

        // Disabled for the synchronous part only; it is enabled again at the end while the
        // duplicate check still runs in the background.
        nextButton.setEnabled(false);
        if (!isInputValid(true)) {
            nextButton.setEnabled(true);
            return;
        }

        // The untrimmed text is split, but the domain part is trimmed; validation has already made
        // sure an '@' is present.
        String[] s = emailAddressInput.getText().toString().split("@");
        String domainName = s[1].trim();
        // A configured provider is tried first; guessProvider is the second choice, and manual
        // setup is used when both return null.
        provider = ProviderLookup.findProvider(this, domainName);

        if (provider == null) {
            provider = ProviderLookup.guessProvider(domainName);
            if (provider == null) {
                setupAccountManually();
            } else {
                setupAccountWithProvider();
            }
        } else {
            // A provider with a note does not start setup here; the dialog is shown and its
            // confirm listener decides what follows.
            if (null == provider.note) {
                setupAccountWithProvider();
            } else {
                NoteDialogFragment dialogFragment = NoteDialogFragment
                        .newInstance(provider.note);
                dialogFragment.show(getFragmentManager(), NoteDialogFragment.TAG);
            }
        }
        // Runs on every path, including the dialog path, so the button is usable again once this
        // method returns.
        nextButton.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Public entry into the manual path, with the same validation and button handling as the
     * manual-setup button.
     */
    public final void onManualSetupRequested() {
        checkAndSetupManually();
    }

    @Override
    public void onBackPressed() {

        // Pending accounts are cleared before default back handling, so leaving the screen
        // discards them.
        AccountManager.getInstance(this).clearPendingAccounts();
        super.onBackPressed();
    }

    /**
     * Views whose IDs are not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                attemptLogin();
                break;
            case R.id.manual_setup:
                checkAndSetupManually();
                break;
            case R.id.checkView:
                // A tap on the code image empties the typed code and calls refresh, so the old
                // input cannot be checked against a new code.
                checkCodeInput.requestFocus();
                checkCodeInput.setText("");
                checkView.refresh();
                break;
            case R.id.delete_mail_account:
                // Clearing the address also fires afterTextChanged, which hides this button and
                // empties the password.
                emailAddressInput.setText("");
                break;
            // This layout is hidden in the manual variant, so help is reachable only from the
            // normal screens.
            case R.id.manual_login_layout:
                goToAccountHelp();
                break;
        }
    }
    

    /**
     * The null check covers the case where onCreate ended before the receiver was registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(authFailureReceiver != null)
		{
			LocalBroadcastManager br = LocalBroadcastManager.getInstance(this);
			br.unregisterReceiver(authFailureReceiver);
		}
    }

    /**
     * The home button just finishes; unlike onBackPressed, it does not clear pending accounts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The account is looked up again by UUID and may be null if AccountManager no longer knows it;
     * the provider comes back from its serialized form with its retry indexes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(STATE_ACCOUNT)) {
            String accountUuid = savedInstanceState.getString(STATE_ACCOUNT);
            account = AccountManager.getInstance(this).getAccount(
                    accountUuid);
        }

        if (savedInstanceState.containsKey(STATE_PROVIDER)) {
            provider = (Provider) savedInstanceState.getSerializable(STATE_PROVIDER);
        }

        // getBoolean defaults to false when the key is absent.
        checkedIncoming = savedInstanceState.getBoolean(STATE_CHECKED_INCOMING);
    }

    /**
     * Only non-null fields are written, which is why restore checks containsKey before reading.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (account != null) {
            outState.putString(STATE_ACCOUNT, account.getUuid());
        }
        if (provider != null) {
            outState.putSerializable(STATE_PROVIDER, provider);
        }
        outState.putBoolean(STATE_CHECKED_INCOMING, checkedIncoming);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The toggle runs only on ACTION_DOWN, so one press changes visibility once instead of also
     * reacting on release.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.view_password:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (passwordVisible) {
                        passwordInput
                                .setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    }
                    // The flag flips after the transformation is chosen, so it then describes the
                    // new state, which the icon choice below uses.
                    passwordVisible = !passwordVisible;
                    passwordInput.requestFocus();
                    // Changing the transformation resets the cursor; this puts it after the last
                    // character again.
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                    ImageView v1 = (ImageView) v;
                    v1.setImageResource(passwordVisible ? R.drawable.ic_login_show_password_checked
                            : R.drawable.ic_login_show_password);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the button's default touch handling
        // still runs.
        return false;
    }

    /**
     * Shows a provider's note with confirm and cancel buttons; the note is passed through the
     * arguments bundle.
     */
    public static class NoteDialogFragment extends DialogFragment {
        static final String TAG = "NoteDialogFragment";


        private static final String ARG_NOTE = "NoteDialogFragment.Note";

        /**
         * The note goes into the arguments rather than a field, so it is still there when the
         * fragment is recreated.
         */
        public static NoteDialogFragment newInstance(String note) {
            NoteDialogFragment f = new NoteDialogFragment();
            Bundle args = new Bundle(1);
            args.putString(ARG_NOTE, note);
            f.setArguments(args);
            return f;
        }


        /**
         * Cancel has a null listener, so it only closes the dialog; the confirm action is left to
         * NoteConfirmClickListener, which gets this fragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context activity = getActivity();
            String note = getArguments().getString(ARG_NOTE);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(note)
                    .setPositiveButton(R.string.okay_action, new NoteConfirmClickListener(this))
                    .setNegativeButton(activity.getString(R.string.cancel_action), null)
                    .create();
            return dialog;
        }
    }
}
