package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;

/**
 * The mailbox's personal signature, put under new mail.
 */
public class PersonalSignatureSetupActivity extends K9Activity {
    EditText signatureEdit;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_signature_setup);
        setActionBarTitle(getString(R.string.setup_title_signature));
        account = MailboxSetupActivity.getMailbox(this);
        signatureEdit = (EditText) findViewById(R.id.mail_personalsignature);
        signatureEdit.setText(account.getSignature() != null ? account.getSignature()
                : getString(R.string.default_signature));
    }

    void saveSignature(String signature) {
        account.setSignature(signature);
        account.save(AccountManager.getInstance(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            new PersonalSignatureSaver(this).run();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
