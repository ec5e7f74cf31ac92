package net.renrira.secmail.activity.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.view.ToastHelper;

/**
 * The settings of one mailbox: nickname, signature, servers, security, and removing it.
 */
public class MailboxSetupActivity extends K9Activity implements View.OnClickListener {
    private static final String EXTRA_ACCOUNT = "account";

    Account mailbox;
    TextView descriptionView;
    View emptyView;

    public static void actionStart(Context context, String accountUuid) {
        Intent i = new Intent(context, MailboxSetupActivity.class);
        i.putExtra(EXTRA_ACCOUNT, accountUuid);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_mailbox);
        mailbox = getMailbox(this);
        setActionBarTitle(mailbox.getEmail());
        descriptionView = (TextView) findViewById(R.id.settings_nickname);
        emptyView = findViewById(R.id.img_nickname);
        findViewById(R.id.settings_mail_nickname).setOnClickListener(this);
        findViewById(R.id.settings_signature).setOnClickListener(this);
        findViewById(R.id.settings_server_config).setOnClickListener(this);
        findViewById(R.id.settings_security_config).setOnClickListener(this);
        findViewById(R.id.logout_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(new MailboxStateChecker(this)).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_mail_nickname:
                startForMailbox(NicknameSetupActivity.class);
                break;
            case R.id.settings_signature:
                startForMailbox(PersonalSignatureSetupActivity.class);
                break;
            case R.id.settings_server_config:
                startForMailbox(mailbox.getStoreUri().startsWith("eas") ? MailboxExchangeSetupActivity.class
                        : MailboxServerSetupActivity.class);
                break;
            case R.id.settings_security_config:
                MailboxSecuritySetupActivity.launch(this, mailbox.getUuid());
                break;
            case R.id.logout_button:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.mailbox_setup_logout_confirm)
                        .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeMailbox();
                            }
                        })
                        .setNegativeButton(R.string.cancel_action, null)
                        .show();
                break;
        }
    }

    private void startForMailbox(Class<?> screen) {
        Intent i = new Intent(this, screen);
        i.putExtra(EXTRA_ACCOUNT, mailbox.getUuid());
        startActivity(i);
    }

    /**
     * The mailbox and its local mail go; without mailboxes the setup starts again.
     */
    private void removeMailbox() {
        CacheUtils.removeAccount(this, mailbox.getUuid(), true);
        ToastHelper.getInstance(this).showShortResource(R.string.setup_mailbox_logout_success);
        if (AccountManager.getInstance(this).getAccounts().length == 0) {
            AccountSetupLogin.launch(this);
        }
        finish();
    }

    /**
     * The account of this screen or of a per-mailbox screen started from here (intent extra "account").
     */
    static Account getMailbox(android.app.Activity screen) {
        return AccountManager.getInstance(screen).getAccount(screen.getIntent().getStringExtra(EXTRA_ACCOUNT));
    }
}
