package net.renrira.secmail.activity.setup;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.fragment.CustomListRadioDailog;
import net.renrira.secmail.fragment.IntTripleListener;
import net.renrira.secmail.view.ToastHelper;

/**
 * The settings: the accounts (each leads to its mailbox settings), adding one, the default
 * account, the gesture lock, mail anti-theft, new-mail alarms, the mail check interval, the cache,
 * feedback and about.
 */
public class MainSetupActivity extends K9Activity implements View.OnClickListener, IntTripleListener {
    private static final int[] ROWS = {R.id.settings_add_account, R.id.settings_default_account,
            R.id.settings_setup_gesturelock, R.id.settings_email_security, R.id.settings_alarm,
            R.id.settings_refresh_interval, R.id.settings_clear_cache, R.id.settings_feedback,
            R.id.settings_about};

    /**
     * The check intervals in minutes, one for each row of the interval dialog.
     */
    int[] optionValues;

    private LinearLayout accountList;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainSetupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);
        setActionBarTitle(getString(R.string.setup_title_setup));
        optionValues = getResources().getIntArray(R.array.refresh_intervals_minutes);
        accountList = (LinearLayout) findViewById(R.id.settings_account_list);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Shows the accounts, the check interval and the cache size again.
     */
    void refresh() {
        accountList.removeAllViews();
        Account[] accounts = AccountManager.getInstance(this).getAccounts();
        MainSetupClickListener listener = new MainSetupClickListener(this);
        for (Account account : accounts) {
            View row = View.inflate(this, R.layout.settings_item, null);
            ((TextView) row.findViewById(R.id.setting_item_text)).setText(account.getEmail());
            ((TextView) row.findViewById(R.id.setting_item_extra)).setText(account.getName());
            row.setTag(account.getUuid());
            row.setOnClickListener(listener);
            accountList.addView(row);
        }
        String[] intervals = getResources().getStringArray(R.array.refresh_intervals);
        ((TextView) findViewById(R.id.refresh_interval_text)).setText(intervals[intervalPosition(accounts)]);
        ((TextView) findViewById(R.id.clear_cache_text)).setText(CacheUtils.getPathSizeText(getCacheDir().getPath()));
    }

    private int intervalPosition(Account[] accounts) {
        if (accounts.length > 0) {
            for (int i = 0; i < optionValues.length; i++) {
                if (optionValues[i] == accounts[0].getAutomaticCheckIntervalMinutes()) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_add_account:
                AccountSetupLogin.launch(this);
                break;
            case R.id.settings_default_account:
                startActivity(new Intent(this, DefaultAccountSetupActivity.class));
                break;
            case R.id.settings_setup_gesturelock:
                startActivity(new Intent(this, MailboxGesturelockSetupActivity.class));
                break;
            case R.id.settings_email_security:
                if (LoginAccountStore.isBound(this) && LoginAccountStore.getLoginAccount(this) != null) {
                    MailSecurityMainActivity.launch(this, null, LoginAccountStore.getLoginAccount(this).username);
                } else {
                    startActivity(new Intent(this, MailSecurityActivity.class));
                }
                break;
            case R.id.settings_alarm:
                startActivity(new Intent(this, MailAlarmSetupActivity.class));
                break;
            case R.id.settings_refresh_interval:
                CustomListRadioDailog.newInstance(this, intervalPosition(AccountManager.getInstance(this).getAccounts()))
                        .show(getFragmentManager(), "refresh_interval");
                break;
            case R.id.settings_clear_cache:
                int removed = CacheUtils.clearOldFiles(getCacheDir(), System.currentTimeMillis());
                ToastHelper.getInstance(this).showShortResource(removed < 0 ? R.string.title_setup_clear_cache_fail
                        : R.string.title_setup_clear_cache_success);
                refresh();
                break;
            case R.id.settings_feedback:
                startActivity(new Intent(this, FeedbackSetupActivity.class));
                break;
            case R.id.settings_about:
                startActivity(new Intent(this, AppAboutActivity.class));
                break;
        }
    }

    /**
     * A check interval was chosen: every account takes it.
     */
    @Override
    public void onTripleSelected(DialogFragment dialog, int position, int dialogId) {
        dialog.dismiss();
        new Thread(new MainSetupSaveTask(this, position)).start();
    }
}
