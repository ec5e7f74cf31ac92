package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.ConnectionSecurity;
import net.renrira.secmail.view.ToastHelper;

/**
 * The Exchange ActiveSync server of a mailbox and how far back its mail is synced; a changed server is saved once
 * it passes the setup's check.
 */
public class MailboxExchangeSetupActivity extends AccountSetupActivity implements IntPairListener {
    Spinner optionSpinner;
    View optionLayout;
    String selectedValue;

    private Account account;
    private EditText usernameView;
    private EditText passwordView;
    private EditText serverView;
    private CheckBox sslView;
    private CheckBox acceptCertView;
    private int port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox_exchange_setup);
        setActionBarTitle(getString(R.string.exchange_server_setup));
        account = MailboxSetupActivity.getMailbox(this);
        usernameView = (EditText) findViewById(R.id.account_username);
        passwordView = (EditText) findViewById(R.id.account_password);
        serverView = (EditText) findViewById(R.id.account_server);
        sslView = (CheckBox) findViewById(R.id.encrypt_checkbox);
        optionLayout = findViewById(R.id.accept_cert_layout);
        acceptCertView = (CheckBox) findViewById(R.id.cert_checkbox);
        optionSpinner = (Spinner) findViewById(R.id.eas_time_limit);

        AccountInfo info = AccountInfoLoader.parseStoreUri(account.getStoreUri());
        // The default ports follow the SSL choice; any other port is kept.
        port = info.port == 443 || info.port == 80 ? -1 : info.port;
        usernameView.setText(info.username);
        passwordView.setText(info.password);
        serverView.setText(info.host);
        sslView.setOnCheckedChangeListener(new ExchangeCheckedListener(this));
        sslView.setChecked(info.connectionSecurity != ConnectionSecurity.NONE);
        acceptCertView.setChecked(info.isTlsOptional());

        AccountSetupExchange.showTimeLimits(this, optionSpinner);
        selectedValue = account.getProtocolType() == null ? "0" : account.getProtocolType();
        SpinnerItem.selectItem(optionSpinner, selectedValue);
        optionSpinner.setOnItemSelectedListener(new ExchangeAccountSelectionListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (!CacheUtils.isValidUrl(serverView) || TextUtils.isEmpty(usernameView.getText())) {
                ToastHelper.getInstance(this).showShortResource(R.string.setup_mailbox_server_setup_error);
                return true;
            }
            MessagingController.getInstance(getApplication()).releaseAccount(account);
            String uri = AccountInfoLoader.createStoreUri(new AccountInfo("EAS", serverView.getText().toString().trim(),
                    port, !sslView.isChecked() ? ConnectionSecurity.NONE : acceptCertView.isChecked()
                            ? ConnectionSecurity.SSL_TLS_OPTIONAL : ConnectionSecurity.SSL_TLS_REQUIRED, null,
                    usernameView.getText().toString().trim(), passwordView.getText().toString()));
            if (!checkServers(account, uri, uri)) {
                onValuesChanged(0, 0);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValuesChanged(int type, int stage) {
        if (onServersChecked(type)) {
            account.setProtocolType(selectedValue);
            account.resetEasSyncState();
            account.save(AccountManager.getInstance(this));
            finish();
        }
    }
}
