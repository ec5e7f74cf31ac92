package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.ConnectionSecurity;
import net.renrira.secmail.store.SmtpTransport;
import net.renrira.secmail.view.ToastHelper;

/**
 * The incoming (IMAP or POP3) and outgoing (SMTP) servers of a mailbox, saved once the changed ones pass the
 * setup's check.
 */
public class MailboxServerSetupActivity extends AccountSetupActivity implements IntPairListener {
    Account account;

    private String protocol;
    private EditText inServer;
    private EditText inUsername;
    private EditText inPassword;
    private EditText inPort;
    private CheckBox inSsl;
    private EditText outServer;
    private EditText outUsername;
    private EditText outPassword;
    private EditText outPort;
    private CheckBox outSsl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox_server_setup);
        setActionBarTitle(getString(R.string.setup_title_server_setup));
        account = MailboxSetupActivity.getMailbox(this);

        inServer = (EditText) findViewById(R.id.in_server_address);
        inUsername = (EditText) findViewById(R.id.in_username);
        inPassword = (EditText) findViewById(R.id.in_passwd);
        inPort = (EditText) findViewById(R.id.in_port);
        inSsl = (CheckBox) findViewById(R.id.in_encrypt_checkbox);
        outServer = (EditText) findViewById(R.id.out_server_address);
        outUsername = (EditText) findViewById(R.id.out_username);
        outPassword = (EditText) findViewById(R.id.out_passwd);
        outPort = (EditText) findViewById(R.id.out_port);
        outSsl = (CheckBox) findViewById(R.id.out_encrypt_checkbox);
        Spinner deletePolicy = (Spinner) findViewById(R.id.account_delete_policy);

        AccountInfo in = AccountInfoLoader.parseStoreUri(account.getStoreUri());
        protocol = in.protocol;
        ((TextView) findViewById(R.id.in_server_label)).setText(protocol);
        AccountSetupIncoming.showServer(in, inServer, inPort, inUsername, inPassword, inSsl);
        AccountInfo out = SmtpTransport.decodeUri(account.getTransportUri());
        AccountSetupIncoming.showServer(out, outServer, outPort, outUsername, outPassword, outSsl);

        AccountSetupIncoming.showDeletePolicies(this, deletePolicy, account);
        deletePolicy.setOnItemSelectedListener(new MailboxServerSpinnerListener(this));

        inSsl.setOnCheckedChangeListener(new MailboxServerToggleListener(this));
        outSsl.setOnCheckedChangeListener(new MailboxServerCheckedListener(this));
    }

    /**
     * SSL on the incoming server moves its port between the protocol's standard ports.
     */
    public void onOptionChecked(boolean ssl) {
        inPort.setText(String.valueOf(AccountSetupIncoming.standardPort(protocol, ssl)));
    }

    void onOutgoingSecurityChecked(boolean ssl) {
        outPort.setText(String.valueOf(ssl ? 465 : 25));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (!CacheUtils.isValidUrl(inServer) || !CacheUtils.isValidPort(inPort)
                    || !CacheUtils.isValidUrl(outServer) || !CacheUtils.isValidPort(outPort)
                    || TextUtils.isEmpty(inUsername.getText())) {
                ToastHelper.getInstance(this).showShortResource(R.string.setup_mailbox_server_setup_error);
                return true;
            }
            MessagingController.getInstance(getApplication()).releaseAccount(account);
            String storeUri = AccountInfoLoader.createStoreUri(new AccountInfo(protocol,
                    inServer.getText().toString().trim(), Integer.parseInt(inPort.getText().toString().trim()),
                    inSsl.isChecked() ? ConnectionSecurity.SSL_TLS_REQUIRED : ConnectionSecurity.NONE, "PLAIN",
                    inUsername.getText().toString().trim(), inPassword.getText().toString()));
            String outUser = outUsername.getText().toString().trim();
            String transportUri = SmtpTransport.createUri(new AccountInfo("SMTP",
                    outServer.getText().toString().trim(), Integer.parseInt(outPort.getText().toString().trim()),
                    outSsl.isChecked() ? ConnectionSecurity.SSL_TLS_REQUIRED : ConnectionSecurity.NONE, "PLAIN",
                    outUser.length() > 0 ? outUser : null,
                    outUser.length() > 0 ? outPassword.getText().toString() : null));
            if (!checkServers(account, storeUri, transportUri)) {
                onValuesChanged(0, 0);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValuesChanged(int type, int stage) {
        if (onServersChecked(type)) {
            account.save(AccountManager.getInstance(this));
            finish();
        }
    }
}
