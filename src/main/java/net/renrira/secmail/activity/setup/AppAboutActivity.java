package net.renrira.secmail.activity.setup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.fragment.UpdateDownloadDialogFragment;
import net.renrira.secmail.helper.AppInfoHelper;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.update.RequestFileInfo;
import net.renrira.secmail.view.ToastHelper;

/**
 * About the app: its version, the manual update check and the download of a found update, the
 * disclaimer and the user experience plan. The update notifications open it with the update
 * (extra "update_fileinfo").
 */
public class AppAboutActivity extends K9Activity {
    private static final String EXTRA_FILE_INFO = "update_fileinfo";
    public static final String PREF_USER_EXPERIENCE = "userExperience";
    private static final String PROGRESS_TAG = "ProgressFragment";

    Secmail app;
    UpdateDownloadDialogFragment downloadDialog;
    RequestFileInfo certificateInfo;
    private UpdateCheckTask checkTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_acount);
        setActionBarTitle(getString(R.string.setup_title_about));
        app = (Secmail) getApplication();
        ((TextView) findViewById(R.id.app_version)).setText(AppInfoHelper.getAppVersion(this));
        AboutClickListener listener = new AboutClickListener(this);
        findViewById(R.id.settings_certificate_check).setOnClickListener(listener);
        findViewById(R.id.settings_certificate_install).setOnClickListener(listener);
        findViewById(R.id.settings_user_experience).setOnClickListener(listener);
        findViewById(R.id.settings_certificate_claim).setOnClickListener(new DisclaimerClickListener(this));
        CheckBox experience = (CheckBox) findViewById(R.id.settings_user_experience_toggle);
        experience.setChecked(AccountManager.getInstance(this).getPreferences().getBoolean(PREF_USER_EXPERIENCE, false));
        experience.setOnCheckedChangeListener(new AboutSwitchListener(this));

        certificateInfo = (RequestFileInfo) getIntent().getParcelableExtra(EXTRA_FILE_INFO);
        if (certificateInfo != null) {
            downloadDialog = UpdateDownloadDialogFragment.newInstance(getApplication(), certificateInfo, true);
            downloadDialog.show(getFragmentManager(), "UpdateDownloadDialogFragment");
        }
        showInstallRow();
    }

    private void showInstallRow() {
        findViewById(R.id.settings_certificate_install).setVisibility(certificateInfo != null ? View.VISIBLE : View.GONE);
    }

    void setUserExperienceEnabled(boolean enabled) {
        AccountManager.getInstance(this).getPreferences().edit().putBoolean(PREF_USER_EXPERIENCE, enabled).commit();
    }

    /**
     * Asks the update server for the newest version.
     */
    void checkForUpdate() {
        if (checkTask != null) {
            return;
        }
        new ProgressFragment().show(getFragmentManager(), PROGRESS_TAG);
        checkTask = new UpdateCheckTask(this, (byte) 0);
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static void cancelUpdateCheck(AppAboutActivity activity) {
        if (activity.checkTask != null) {
            activity.checkTask.cancel(true);
        }
    }

    private void dismissProgress() {
        checkTask = null;
        DialogFragment progress = (DialogFragment) getFragmentManager().findFragmentByTag(PROGRESS_TAG);
        if (progress != null) {
            progress.dismissAllowingStateLoss();
        }
    }

    void onUpdateCheckCancelled() {
        dismissProgress();
    }

    /**
     * A newer version is offered for download; otherwise the outcome is told.
     */
    void onUpdateInfoLoaded(RequestFileInfo info) {
        dismissProgress();
        new Thread(new SaveCheckTimeRunnable(this)).start();
        if (info == null) {
            ToastHelper.getInstance(this).showShort("检查更新失败，请稍后重试");
        } else if (!info.valid) {
            ToastHelper.getInstance(this).showShort(info.message);
        } else if (info.versionCode <= InputMethodUtil.getVersionCode(this)) {
            ToastHelper.getInstance(this).showShort("当前已经是最新版本");
        } else {
            certificateInfo = info;
            app.setUpdateInfo(info.message);
            showInstallRow();
            downloadDialog = UpdateDownloadDialogFragment.newInstance(getApplication(), info, false);
            downloadDialog.show(getFragmentManager(), "UpdateDownloadDialogFragment");
        }
    }

    /**
     * The running update check; cancelling it stops the check.
     */
    public static class ProgressFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage(getString(R.string.setup_about_checkversion_desp));
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel_action),
                    new ProgressCancelClickListener(this));
            return dialog;
        }
    }
}
