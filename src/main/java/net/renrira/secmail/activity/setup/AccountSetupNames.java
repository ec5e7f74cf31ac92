package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.widget.EditText;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.controller.MessagingController;

/**
 * Manual setup, last step: the name shown to recipients. Next saves the account and opens its
 * conversation list.
 */
public class AccountSetupNames extends AccountSetupActivity {
    private Account account;
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secmail_account_setup_names);
        setActionBarTitle(getString(R.string.title_activity_account_setup_names));
        account = AccountManager.getInstance(this).getAccount(setupData.getAccountUuid());
        nameView = (EditText) findViewById(R.id.account_name);
        if (account.getName() != null) {
            nameView.setText(account.getName());
        }
        findViewById(R.id.next).setOnClickListener(new NamesNextClickListener(this));
    }

    void onNext() {
        account.setName(nameView.getText().toString().trim());
        account.setDescription(account.getEmail());
        account.markSetupComplete();
        account.save(AccountManager.getInstance(this));
        SetupState.setSetupInProgress(false);
        MessagingController.getInstance(getApplication()).listFolders(account, true, null);
        Secmail.updateServices(this);
        ConversationListActivity.startWithSetup(this, account.getUuid(), setupData);
        finish();
    }
}
