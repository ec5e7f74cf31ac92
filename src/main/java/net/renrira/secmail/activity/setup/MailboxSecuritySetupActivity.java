/*
 * Runs the mail security settings screen for one account, chosen by the "uuid" extra. It shows
 * whether a certificate or IBC key is installed and toggles the account's always-sign and
 * always-encrypt flags. Clicking the install row in IBC mode starts a chain of dialogs and
 * headless task fragments, each reporting back through one of the listener methods here, which
 * then shows a toast or opens the next dialog. Task fragments are found again by tag so they can
 * be reused, and isPaused with pendingDialogId holds back any dialog requested while the activity
 * is paused until onResume.
 */
package net.renrira.secmail.activity.setup;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.crypto.CertStore;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.crypto.MemberInfo;
import net.renrira.secmail.fragment.BindResultListener;
import net.renrira.secmail.fragment.ChangePasswdResultListener;
import net.renrira.secmail.fragment.ChangeIbcPasswdTaskFragment;
import net.renrira.secmail.fragment.ChangeIbcPasswordDialog;
import net.renrira.secmail.fragment.CredentialsListener;
import net.renrira.secmail.fragment.CustomAlertDialog;
import net.renrira.secmail.fragment.IBCRegisterJudgeFragment;
import net.renrira.secmail.fragment.IbcLoginCallback;
import net.renrira.secmail.fragment.IbcLoginListener;
import net.renrira.secmail.fragment.IbcLoginServerDialogFragment;
import net.renrira.secmail.fragment.IbcLoginTaskFragment;
import net.renrira.secmail.fragment.IbcRegisterListener;
import net.renrira.secmail.fragment.IbcRegisterTaskFragment;
import net.renrira.secmail.fragment.PhoneBindCallback;
import net.renrira.secmail.fragment.ProgressDialogCallback;
import net.renrira.secmail.fragment.ProgressDialogFragment;
import net.renrira.secmail.fragment.RegisterIbcConfirmListener;
import net.renrira.secmail.fragment.RegisterIbcDialogFragment;
import net.renrira.secmail.fragment.RegisterJudgeListener;
import net.renrira.secmail.fragment.RegisterRequestIbcDialogFragment;
import net.renrira.secmail.fragment.StartTwoFactorDialogFrament;
import net.renrira.secmail.fragment.StartTwoFactorTaskFragment;
import net.renrira.secmail.fragment.TwoFactorResultListener;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.view.ToastHelper;

public class MailboxSecuritySetupActivity extends K9Activity implements
        View.OnClickListener, RegisterJudgeListener, IbcLoginCallback,
        IbcLoginListener, IbcRegisterListener, ProgressDialogCallback,
        RegisterIbcConfirmListener, CredentialsListener, BindResultListener,
        TwoFactorResultListener, ChangePasswdResultListener,
        PhoneBindCallback {

    /**
     * Dialog ids, also turned into the fragment tag "dialog" + id by showFragmentDialog, so each
     * value must stay unique among them.
     */
    private static final int changePasswordDialogId = 4;
    private static final int loginServerDialogId = 5;
    private static final int registerDialogId = 6;
    private static final int registerRequestDialogId = 7;
    private static final int twoFactorDialogId = 8;

    /**
     * Views and account are bound in onCreate; most methods dereference account without a null
     * check and rely on onCreate having found it.
     */
    RelativeLayout certificateInstallLayout;
    ImageView signatureSwitch;
    ImageView encryptSwitch;
    TextView certificateStatusText;
    RelativeLayout signatureAlwaysLayout;
    RelativeLayout encryptAlwaysLayout;
    Account account;

    /**
     * Local mirrors of the account's always-sign and always-encrypt flags, read in onCreate and
     * flipped on each click so the switch image and the account stay in step.
     */
    private boolean signatureEnabled;
    private boolean encryptEnabled;

    /**
     * Headless task fragments for each IBC flow, assigned in onCreate and in each flow's start
     * method; onProgressDialogDismissed cancels work through these references.
     */
    private IbcLoginTaskFragment ibcLoginTask;
    private IBCRegisterJudgeFragment ibcJudgeTask;
    private StartTwoFactorTaskFragment twoFactorTask;
    private ChangeIbcPasswdTaskFragment changePasswordTask;
    private IbcRegisterTaskFragment ibcRegisterTask;
    private static final String ibcLoginTaskTag = "ibc_task_fragment";
    private static final String ibcRegisterTaskTag = "ibc_register_fragment";
    private static final String ibcJudgeTaskTag = "ibc_judeg_task_fragment";

    /**
     * Set in onPause and cleared in onResume; showFragmentDialog consults it so no dialog is shown
     * while the activity is paused.
     */
    private boolean isPaused = false;
    // Dialog requested while paused; shown once the activity resumes
    private int pendingDialogId = -1;

    @SuppressLint("NewApi")
	private void updateCertificateStatus() {
        String protocol = Secmail.getCryptoMode();
        if (protocol.equals("ibc")) {
            IbcUtil instance = IbcUtil.getInstance();
            // A missing IbcUtil instance is treated the same as having no key.
            if (instance != null && instance.hasKey(this.account.getEmail()) ) {
                certificateStatusText.setText(R.string.ibc_change_password);
                certificateInstallLayout.setBackgroundResource(R.drawable.bg_setting_group_top);
                encryptAlwaysLayout.setVisibility(View.VISIBLE);
            } else {
                certificateStatusText.setText(R.string.mailbox_security_setup_install_ibc);
                certificateInstallLayout.setBackgroundResource(R.drawable.bg_setting_group_whole);
                encryptAlwaysLayout.setVisibility(View.GONE);
            }
        } else {
            if (CertStore.hasCertificate(this.account.getEmail())) {
                certificateStatusText.setText(R.string.mailbox_security_setup_reinstall_des);
                certificateInstallLayout.setBackgroundResource(R.drawable.bg_setting_group_top);
                encryptAlwaysLayout.setVisibility(View.VISIBLE);
            } else {
                certificateStatusText.setText(R.string.mailbox_security_setup_install_desc);
                certificateInstallLayout.setBackgroundResource(R.drawable.bg_setting_group_whole);
                encryptAlwaysLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the view up by id rather than using a field, so it serves either switch; true selects
     * the open drawable and false the closed one.
     */
    private void setSwitchImage(int resourceId, boolean status){
        ImageView imageView = (ImageView) findViewById(resourceId);
        if (status){
            imageView.setImageResource(R.drawable.bg_setting_switch_open);
        } else {
            imageView.setImageResource(R.drawable.bg_setting_switch_close);
        }
    }

    /**
     * Starts this screen for one account; onCreate reads the "uuid" extra back to load it.
     */
    public static void launch(Context context, String uuid){
        Intent i = new Intent();
        i.setClass(context, MailboxSecuritySetupActivity.class);
        i.putExtra("uuid", uuid);
        context.startActivity(i);
    }

    /**
     * Built in onCreate from the account uuid and mail domain, and handed to the certificate apply
     * screen in non-IBC mode.
     */
    private SetupData setupData;

    /**
     * Dialog type passed to CustomAlertDialog for the success alerts in onRegisterResult and
     * onTwoFactorResult.
     */
    public static final int successDialogType = 3;

    @Override
    public void onClick(View v) {
        int resourceId = v.getId();
        switch (resourceId){
            case R.id.settings_certificate_install :
                if (Secmail.getCryptoMode().equals("ibc")) {

                    // The label reads change-password only when updateCertificateStatus found a
                    // key for this account, so this text test stands for "key already installed".
                    if (certificateStatusText.getText().toString().equals(getString(R.string.ibc_change_password))) {
                        this.showFragmentDialog(changePasswordDialogId, null);
                    } else {
                        this.startIbcJudgeIfNeeded();
                    }

                } else {
                    // In any mode other than "ibc", certificate setup is handed off to the apply
                    // screen along with setupData.
                    AccountSetupApplyingCertificate.actionApply(this, setupData);
                }
                break;
            case R.id.settings_signature_setup:
                // The new value is written to the account at once; it is persisted in onPause
                // through account.save.
                signatureEnabled = !signatureEnabled;
                this.account.setAlwaysSign(signatureEnabled);
                this.setSwitchImage(v.getId(), signatureEnabled);
                break;
            case R.id.settings_encrypt_setup:
                encryptEnabled = !encryptEnabled;
                this.account.setAlwaysEncrypt(encryptEnabled);
                this.account.setAlwaysSign(signatureEnabled);
                this.setSwitchImage(v.getId(), encryptEnabled);
                break;
        }

    }

    private void showDialogById(int id) {
        this.showFragmentDialog(id, null);
    }

    /**
     * When no task fragment carries the tag, the credentials travel as fragment arguments and the
     * fragment is added without UI; otherwise the existing fragment is asked to start again
     * through startLogin.
     */
    private void startIbcLogin(String userId, String password) {
        FragmentManager fm = this.getFragmentManager();
        this.ibcLoginTask = (IbcLoginTaskFragment) fm.findFragmentByTag(
                ibcLoginTaskTag);
        if (this.ibcLoginTask == null) {
            this.ibcLoginTask = new IbcLoginTaskFragment();
            Bundle args = new Bundle();
            args.putString("userId", userId);
            args.putString("password", password);
            this.ibcLoginTask.setArguments(args);
            fm.beginTransaction().add(this.ibcLoginTask, ibcLoginTaskTag)
                    .commit();
        } else {
            this.ibcLoginTask.startLogin(userId, password);
        }

    }

    /**
     * Runs the same decision as onClick's IBC branch, using the same label test; outside "ibc"
     * mode it does nothing unless the label already reads change-password.
     */
    private void handleCertificateInstall() {
        if (this.certificateStatusText.getText().toString()
                .equals(getString(R.string.ibc_change_password))) {
            this.showFragmentDialog(changePasswordDialogId, null);
        } else {
            if (Secmail.getCryptoMode().equals("ibc")) {
                IbcUtil instance = IbcUtil.getInstance();
                if (instance != null) {
                    if (this.account.isIbcRegistered()) {
                        // An account already marked registered skips the server check and takes
                        // judge result 1 directly, which opens the login dialog.
                        this.onRegisterJudged(1);
                    } else {
                        this.startIbcJudge();
                    }
                }
            }
        }
    }

    /**
     * Tag for the success alert added after registration or two-factor setup succeeds.
     */
    public static final String fetchingOkDialogTag = "FetchingOkDialog";

    /**
     * Finds the two-factor dialog under the tag showFragmentDialog gave it ("dialog8");
     * dismissAllowingStateLoss keeps the dismissal from throwing if the activity state was already
     * saved.
     */
    private void dismissTwoFactorDialog() {
        DialogFragment fragment = (DialogFragment) this.getFragmentManager()
                .findFragmentByTag("dialog" + twoFactorDialogId);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * If a fragment with the tag "dialog" + id already exists, nothing happens, which prevents
     * duplicate dialogs. For example, id 5 builds tag "dialog5" and an
     * IbcLoginServerDialogFragment for the account's email. msg is used only by the two-factor
     * dialog.
     */
    private void showFragmentDialog(int id, String msg) {
        DialogFragment fragment = null;
        String tag = "dialog" + id;
        FragmentManager fm = this.getFragmentManager();
        fragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            switch (id) {
                case changePasswordDialogId :
                    fragment = ChangeIbcPasswordDialog.newInstance(this.account.getEmail());
                    break;
                case loginServerDialogId :
                    fragment = IbcLoginServerDialogFragment.newInstance(
                            this.account.getEmail(), true);
                    break;
                case registerDialogId :
                    fragment = RegisterIbcDialogFragment.newInstance(this.account.getEmail());
                    break;
                case registerRequestDialogId :
                    fragment = RegisterRequestIbcDialogFragment.newInstance(this.account.getUuid());
                    break;
                case twoFactorDialogId :
                    fragment = StartTwoFactorDialogFrament.newInstance(this.account.getUuid(), msg);
                    break;
            }
            // While paused only the id is kept, so a later request overwrites an earlier one. An
            // unknown id builds no fragment and is ignored while the activity is running.
            if (fragment != null && !this.isPaused) {
                fragment.show(this.getFragmentManager(), tag);
            } else if (this.isPaused) {
                this.pendingDialogId = id;
            }
        }
    }

    /**
     * Does nothing unless the crypto mode is "ibc" and an IbcUtil instance exists.
     */
    private void startIbcJudgeIfNeeded() {
        String protocol = Secmail.getCryptoMode();
        if (protocol.equals("ibc")) {
            IbcUtil instance = IbcUtil.getInstance();
            if (instance != null) {
                if (this.account.isIbcRegistered()) {
                    this.onRegisterJudged(1);
                } else {
                    this.startIbcJudge();
                }
            }
        }
    }

    /**
     * The judge task is keyed by the account uuid, passed as "userId"; an existing task is
     * restarted instead of adding a second one.
     */
    private void startIbcJudge() {
        FragmentManager fm = this.getFragmentManager();
        this.ibcJudgeTask = (IBCRegisterJudgeFragment) fm
                .findFragmentByTag(ibcJudgeTaskTag);
        if (this.ibcJudgeTask == null) {
            this.ibcJudgeTask = new IBCRegisterJudgeFragment();
            Bundle args = new Bundle();
            args.putString("userId", this.account.getUuid());
            this.ibcJudgeTask.setArguments(args);
            fm.beginTransaction()
                    .add(this.ibcJudgeTask, ibcJudgeTaskTag).commit();
        } else {
            this.ibcJudgeTask.startJudgeTask();
        }

    }

    @Override
    public final void onRegisterJudged(int judgeResult) {
        switch (judgeResult) {
            case 1 :
                this.showFragmentDialog(loginServerDialogId, null);
                break;
            case 2 :
                this.showFragmentDialog(registerRequestDialogId, null);
                break;
            case 3 :
                this.showFragmentDialog(twoFactorDialogId, null);
                break;
        }
    }

    @Override
    public final void onLoginResult(int result, String userdata) {
        InputMethodUtil.hideSoftInput(this);
        if (result == 0) {
            ToastHelper.getInstance(this).showShortResource(R.string.change_ibc_passwd_success);
        } else if (result == 1) {
            ToastHelper.getInstance(this).showShortResource(R.string.ibc_download_success);
            if (this.account != null) {
                this.account.markDownloaded();
            }
            // The refresh switches the label to change-password, so the next click on the row
            // opens the change-password dialog.
            this.updateCertificateStatus();
        } else {
            switch (result) {
                case 22 :
                    ToastHelper.getInstance(this).showShortResource(R.string.ibc_password_error);
                    this.showFragmentDialog(loginServerDialogId, null);
                    break;
                case 20 :
                    this.showFragmentDialog(registerDialogId, null);
                    break;
                case 33 :
                    ToastHelper.getInstance(this).showShortResource(R.string.ibc_user_not_validate);
                    break;
                default :
                    ToastHelper.getInstance(this).showShort(userdata);
            }
        }
    }

    @Override
    public final void onCredentialsEntered(String userId, String password) {
        FragmentManager fm = this.getFragmentManager();
        this.ibcLoginTask = (IbcLoginTaskFragment) fm.findFragmentByTag(
                ibcLoginTaskTag);
        if (this.ibcLoginTask == null) {
            this.ibcLoginTask = new IbcLoginTaskFragment();
            Bundle args = new Bundle();
            args.putString("userId", userId);
            args.putString("password", password);
            this.ibcLoginTask.setArguments(args);
            fm.beginTransaction().add(this.ibcLoginTask, ibcLoginTaskTag)
                    .commit();
        } else {
            this.ibcLoginTask.startLogin(userId, password);
        }

    }

    @Override
    public final void onServerConfigured(String userId, String password,
            String autoBabelEndpoint) {
        FragmentManager fm = this.getFragmentManager();
        this.ibcRegisterTask = (IbcRegisterTaskFragment) fm
                .findFragmentByTag(ibcRegisterTaskTag);
        if (this.ibcRegisterTask == null) {
            this.ibcRegisterTask = new IbcRegisterTaskFragment();
            Bundle args = new Bundle();
            args.putString("userId", userId);
            args.putString("password", password);
            args.putString("guid", autoBabelEndpoint);
            this.ibcRegisterTask.setArguments(args);
            fm.beginTransaction()
                    .add(this.ibcRegisterTask, ibcRegisterTaskTag).commit();
        } else {
            this.ibcRegisterTask.startRegister(userId, password,
                    autoBabelEndpoint);
        }
    }

    @Override
    public final void onBindResult(String user, String password,
            String phone, String code) {
        FragmentManager fm = this.getFragmentManager();
        this.twoFactorTask = (StartTwoFactorTaskFragment) fm
                .findFragmentByTag("start_two_factor_task_fragment");
        if (this.twoFactorTask == null) {
            this.twoFactorTask = new StartTwoFactorTaskFragment();
            Bundle args = new Bundle();
            args.putString("account_uuid", this.account.getUuid());
            args.putString("user", user);
            args.putString("password", password);
            args.putString("phone", phone);
            args.putString("code", code);
            this.twoFactorTask.setArguments(args);
            fm.beginTransaction()
                    .add(this.twoFactorTask,
                            "start_two_factor_task_fragment").commit();
        } else {
            this.twoFactorTask.startTask(user, password, phone,
                    code);
        }
    }

    @Override
    public final void onServerChosen(String userId, String password, MemberInfo service) {}

    @Override
    public final void onProgressDialogDismissed(ProgressDialogFragment fragment) {
        String tag = fragment.getTag();
        if (tag.equals("change_ibc_passwd_process_dialog")) {
            this.changePasswordTask.cancelTask();
        } else if (tag.equals("ibc_register_judge")) {
            this.ibcJudgeTask.cancelJudgeTask();
        } else if (tag.equals("ibc_start_two_factor_dialog")) {
            this.twoFactorTask.cancelTask();
        } else if (tag.equals("ibc_login_process_dialog")) {
            this.ibcLoginTask.cancelTasks();
        } else if (tag.equals("register_ibc_process_dialog")) {
            this.ibcRegisterTask.cancelRegister();
        }
    }

    @Override
    public final void onCancelled() {
        this.showFragmentDialog(registerRequestDialogId, null);
    }

    @Override
    public final void onRegisterResult(int registerResult, String userData) {
        InputMethodUtil.hideSoftInput(this);
        switch (registerResult) {
            case 1 :
                DialogFragment fragment = CustomAlertDialog.newInstance(
                        successDialogType,
                        getResources().getString(
                                R.string.ibc_register_success_title),
                        getResources().getString(
                                R.string.ibc_register_success_detail),
                        getResources().getString(R.string.ibc_register_ok_title));
                this.getFragmentManager().beginTransaction()
                        .add(fragment, fetchingOkDialogTag).commitAllowingStateLoss();
                break;
            case 2 :
                ToastHelper.getInstance(this).showLongResource(R.string.ibc_register_check_time_out);
                break;
            case 3 :
                this.showFragmentDialog(twoFactorDialogId, userData);
                break;
            default :
                ToastHelper.getInstance(this).showShort(userData);
        }
    }

    @Override
    public final void onChangePassword(String userId, String oldPassword,
            String newPassword) {
        FragmentManager fm = this.getFragmentManager();
        String fragmentTag = "tag_change_ibc_passwd_task_fragment";
        this.changePasswordTask = (ChangeIbcPasswdTaskFragment) fm
                .findFragmentByTag(fragmentTag);
        if (this.changePasswordTask == null) {
            this.changePasswordTask = new ChangeIbcPasswdTaskFragment();
            Bundle args = new Bundle();
            args.putString("userId", userId);
            args.putString("oldPasswd", oldPassword);
            args.putString("newPasswd", newPassword);
            this.changePasswordTask.setArguments(args);
            fm.beginTransaction()
                    .add(this.changePasswordTask, fragmentTag).commit();
        } else {
            this.changePasswordTask.startTask(userId, oldPassword,
                    newPassword);
        }
    }

    @Override
    public final void onTwoFactorResult(int result, String userdata) {
        InputMethodUtil.hideSoftInput(this);
        switch (result) {
            case 1 :
                this.dismissTwoFactorDialog();
                DialogFragment fragment = CustomAlertDialog.newInstance(
                        successDialogType,
                        getResources().getString(
                                R.string.ibc_register_success_title),
                        getResources().getString(
                                R.string.ibc_register_success_detail),
                        getResources().getString(R.string.ibc_register_ok_title));
                this.getFragmentManager().beginTransaction()
                        .add(fragment, fetchingOkDialogTag).commitAllowingStateLoss();
                break;
            default :
                ToastHelper.getInstance(this).showShort(userdata);
        }

    }

    @Override
    public final void onChangePasswdResult(int result, String userData) {
        InputMethodUtil.hideSoftInput(this);
        switch (result) {
            case 1 :
                ToastHelper.getInstance(this).showShortResource(R.string.change_ibc_passwd_success);
                break;
            default :
                ToastHelper.getInstance(this).showShort(userData);
                this.showFragmentDialog(changePasswordDialogId, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mailbox_security_setup);
        FragmentManager taskFm = this.getFragmentManager();
        this.ibcLoginTask = (IbcLoginTaskFragment) taskFm.findFragmentByTag(ibcLoginTaskTag);
        this.ibcJudgeTask = (IBCRegisterJudgeFragment) taskFm.findFragmentByTag(ibcJudgeTaskTag);
        this.ibcRegisterTask = (IbcRegisterTaskFragment) taskFm.findFragmentByTag(ibcRegisterTaskTag);
        this.twoFactorTask = (StartTwoFactorTaskFragment) taskFm.findFragmentByTag("start_two_factor_task_fragment");
        this.changePasswordTask = (ChangeIbcPasswdTaskFragment) taskFm.findFragmentByTag("tag_change_ibc_passwd_task_fragment");
        this.setActionBarTitle(this.getResources().getString(R.string.setup_title_security));

        Intent mIntent = this.getIntent();
        String mAccountUuid = mIntent.getStringExtra("uuid");

        // The account comes from the launch extra; every line that follows dereferences it.
        Account acc = AccountManager.getInstance(this).getAccount(mAccountUuid);

        this.account = acc;
        certificateInstallLayout = (RelativeLayout) findViewById(R.id.settings_certificate_install);
        signatureSwitch = (ImageView) findViewById(R.id.settings_signature_setup);
        encryptSwitch = (ImageView) findViewById(R.id.settings_encrypt_setup);

        certificateStatusText = (TextView) findViewById(R.id.secmail_certificate_install);

        signatureAlwaysLayout = (RelativeLayout) findViewById(R.id.signature_always);
        encryptAlwaysLayout = (RelativeLayout) findViewById(R.id.encrypt_always);

        signatureEnabled = account.isAlwaysSign();
        encryptEnabled = account.isAlwaysEncrypt();

        // Draws the starting switch images from the flags the account holds.
        this.setSwitchImage(signatureSwitch.getId(), signatureEnabled);
        this.setSwitchImage(encryptSwitch.getId(), encryptEnabled);

        certificateInstallLayout.setOnClickListener(this);
        signatureSwitch.setOnClickListener(this);
        encryptSwitch.setOnClickListener(this);

        setupData = new SetupData();
        setupData.setAccountUuid(acc.getUuid());
        setupData.setDomain(this.account.getEmail().split("@")[1].trim());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.account.save(AccountManager.getInstance(this));
        this.isPaused = true;
    }

    @Override
    protected void onResume() {
        // isPaused is cleared before the pending dialog is shown, so showFragmentDialog shows it
        // instead of queuing it again; the id is then reset.
        super.onResume();
        this.isPaused = false;
        if (this.pendingDialogId != -1) {
            this.showFragmentDialog(this.pendingDialogId, null);
            this.pendingDialogId = -1;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateCertificateStatus();
    }
}
