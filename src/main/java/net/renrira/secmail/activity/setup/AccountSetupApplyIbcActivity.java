package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;

/**
 * Offers IBC encryption for the mailbox being set up: register or log in go on in the mailbox's
 * security settings; the link opens the forgotten-password page.
 */
public class AccountSetupApplyIbcActivity extends AccountSetupActivity implements View.OnClickListener {
    Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secmail_account_setup_applying_ibc);
        setActionBarTitle(getString(R.string.title_activity_account_setup_applying_ibc));
        account = AccountManager.getInstance(this).getAccount(setupData.getAccountUuid());
        TextView info = (TextView) findViewById(R.id.ibc_register_info);
        SpannableString text = new SpannableString(getString(R.string.ibc_forget_password));
        text.setSpan(new IbcLinkSpan(this, (byte) 0), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setText(text);
        info.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.ibc_register_btn).setOnClickListener(this);
        findViewById(R.id.ibc_login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MailboxSecuritySetupActivity.launch(this, account.getUuid());
        finish();
    }
}
