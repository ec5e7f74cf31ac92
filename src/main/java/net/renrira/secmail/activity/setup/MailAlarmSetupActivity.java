package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.K9Activity;

/**
 * New-mail alarms: each account's row leads to the choice of the folders that notify. The
 * switches hold for every account: the alarm, sound and vibration are saved with each account,
 * the avatar and the quiet night with the global settings.
 */
public class MailAlarmSetupActivity extends K9Activity implements CompoundButton.OnCheckedChangeListener {
    private Account[] accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_alarm);
        setActionBarTitle(getString(R.string.setup_title_alarm));
        LinearLayout accountList = (LinearLayout) findViewById(R.id.settings_account_list);
        FolderClickListener listener = new FolderClickListener(this);
        accounts = AccountManager.getInstance(this).getAccounts();
        for (Account account : accounts) {
            View row = View.inflate(this, R.layout.settings_item, null);
            ((TextView) row.findViewById(R.id.setting_item_text)).setText(account.getEmail());
            row.setTag(account.getUuid());
            row.setOnClickListener(listener);
            accountList.addView(row);
        }
        Account shown = AccountManager.getInstance(this).getDefaultAccount();
        bindSwitch(R.id.settings_alarm_toggle, shown.isNotifyNewMail());
        bindSwitch(R.id.settings_avatar_toggle, Secmail.isNotificationAvatar());
        bindSwitch(R.id.settings_alarm_sound, shown.getNotificationSetting().isRing());
        bindSwitch(R.id.settings_alarm_vibrate, shown.getNotificationSetting().isVibrate());
        bindSwitch(R.id.settings_alarm_disturb, Secmail.isQuietNight());
    }

    private void bindSwitch(int id, boolean checked) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        int id = button.getId();
        if (id == R.id.settings_avatar_toggle) {
            Secmail.setNotificationAvatar(checked);
        } else if (id == R.id.settings_alarm_disturb) {
            Secmail.setQuietNight(checked);
        } else {
            for (Account account : accounts) {
                if (id == R.id.settings_alarm_toggle) {
                    account.setNotifyNewMail(checked);
                } else if (id == R.id.settings_alarm_sound) {
                    account.getNotificationSetting().setRing(checked);
                } else {
                    account.getNotificationSetting().setVibrate(checked);
                }
                account.save(AccountManager.getInstance(this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new Thread(new SavePrefsRunnable(this)).start();
    }
}
