package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;

/**
 * Chooses the default account, the one new mail is sent from.
 */
public class DefaultAccountSetupActivity extends K9Activity implements View.OnClickListener {
    String accountUuid;
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_default_account);
        setActionBarTitle(getString(R.string.setup_title_default_account));
        container = (LinearLayout) findViewById(R.id.account_containner);
        accountUuid = AccountManager.getInstance(this).getDefaultAccountUuid();
        for (Account account : AccountManager.getInstance(this).getAccounts()) {
            View row = View.inflate(this, R.layout.default_accunt_item, null);
            ((TextView) row.findViewById(R.id.account_email)).setText(account.getEmail());
            row.setTag(account.getUuid());
            row.setOnClickListener(this);
            container.addView(row);
        }
        showChecked();
    }

    private void showChecked() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            ((RadioButton) row.findViewById(R.id.checkedbutton)).setChecked(row.getTag().equals(accountUuid));
        }
    }

    @Override
    public void onClick(View v) {
        accountUuid = (String) v.getTag();
        showChecked();
        new Thread(new SetDefaultAccountRunnable(this)).start();
    }
}
