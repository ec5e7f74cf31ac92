package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;

/**
 * New-mail alarms: each account's row leads to the choice of the folders that notify.
 */
public class MailAlarmSetupActivity extends K9Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_alarm);
        setActionBarTitle(getString(R.string.setup_title_alarm));
        LinearLayout accountList = (LinearLayout) findViewById(R.id.settings_account_list);
        FolderClickListener listener = new FolderClickListener(this);
        for (Account account : AccountManager.getInstance(this).getAccounts()) {
            View row = View.inflate(this, R.layout.settings_item, null);
            ((TextView) row.findViewById(R.id.setting_item_text)).setText(account.getEmail());
            row.setTag(account.getUuid());
            row.setOnClickListener(listener);
            accountList.addView(row);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new Thread(new SavePrefsRunnable(this)).start();
    }
}
