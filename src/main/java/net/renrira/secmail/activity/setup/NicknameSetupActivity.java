package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import net.renrira.secmail.Account;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;

/**
 * The mailbox's nickname, the sender name of its mail.
 */
public class NicknameSetupActivity extends K9Activity {
    Account account;
    private EditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_nickname);
        setActionBarTitle(getString(R.string.setup_title_change_name));
        account = MailboxSetupActivity.getMailbox(this);
        nicknameEdit = (EditText) findViewById(R.id.mail_nickname);
        nicknameEdit.setText(account.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            new NicknameSaver(this, nicknameEdit.getText().toString().trim()).run();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
