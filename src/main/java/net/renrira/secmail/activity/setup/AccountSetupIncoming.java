package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.ConnectionSecurity;

/**
 * Manual setup: the IMAP or POP3 server. Next checks it, then the outgoing server follows.
 */
public class AccountSetupIncoming extends AccountSetupActivity implements View.OnClickListener, IntPairListener {
    Account account;

    private String protocol;
    private EditText serverView;
    private EditText portView;
    private EditText usernameView;
    private EditText passwordView;
    private CheckBox sslView;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secmail_account_setup_incoming);
        setActionBarTitle(getString(R.string.title_activity_acount_setup_incoming));
        account = AccountManager.getInstance(this).getAccount(setupData.getAccountUuid());

        serverView = (EditText) findViewById(R.id.account_server);
        portView = (EditText) findViewById(R.id.account_port);
        usernameView = (EditText) findViewById(R.id.account_username);
        passwordView = (EditText) findViewById(R.id.account_password);
        sslView = (CheckBox) findViewById(R.id.encrypt_checkbox);
        nextButton = (Button) findViewById(R.id.next);
        Spinner deletePolicyView = (Spinner) findViewById(R.id.account_delete_policy);

        AccountInfo info = AccountInfoLoader.parseStoreUri(account.getStoreUri());
        protocol = info.protocol;
        ((TextView) findViewById(R.id.account_server_label)).setText("POP3".equals(protocol)
                ? R.string.account_setup_incoming_pop_server_label
                : R.string.account_setup_incoming_imap_server_label);
        showServer(info, serverView, portView, usernameView, passwordView, sslView);

        showDeletePolicies(this, deletePolicyView, account);
        deletePolicyView.setOnItemSelectedListener(new IncomingItemSelectedListener(this));

        sslView.setOnCheckedChangeListener(new IncomingCheckedListener(this));
        IncomingTextWatcher watcher = new IncomingTextWatcher(this);
        serverView.addTextChangedListener(watcher);
        portView.addTextChangedListener(watcher);
        usernameView.addTextChangedListener(watcher);
        passwordView.addTextChangedListener(watcher);
        nextButton.setOnClickListener(this);
        validateFields();
    }

    /**
     * The server's host, port, user name and password in the fields, SSL checked unless it has none.
     */
    static void showServer(AccountInfo info, EditText server, EditText port, EditText username, EditText password,
            CheckBox ssl) {
        server.setText(info.host);
        port.setText(String.valueOf(info.port));
        username.setText(info.username);
        password.setText(info.password);
        ssl.setChecked(info.connectionSecurity != ConnectionSecurity.NONE);
    }

    /**
     * The delete policies (never, delete on the server) in the spinner, the account's selected.
     */
    static void showDeletePolicies(Context context, Spinner spinner, Account account) {
        ArrayAdapter<String> policies = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                new String[] {context.getString(R.string.account_setup_incoming_delete_policy_never_label),
                        context.getString(R.string.account_setup_incoming_delete_policy_delete_label)});
        policies.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(policies);
        spinner.setSelection(account.getDeletePolicy() == 2 ? 1 : 0);
    }

    /**
     * The protocol's standard port (POP3 or IMAP) with or without SSL.
     */
    static int standardPort(String protocol, boolean ssl) {
        boolean pop3 = "POP3".equals(protocol);
        return ssl ? (pop3 ? 995 : 993) : (pop3 ? 110 : 143);
    }

    /**
     * SSL on or off moves the port between the protocol's two standard ports.
     */
    void onOptionChecked(boolean ssl) {
        portView.setText(String.valueOf(standardPort(protocol, ssl)));
    }

    void validateFields() {
        nextButton.setEnabled(!TextUtils.isEmpty(usernameView.getText())
                && !TextUtils.isEmpty(passwordView.getText())
                && CacheUtils.isValidUrl(serverView)
                && CacheUtils.isValidPort(portView));
    }

    @Override
    public void onClick(View v) {
        AccountInfo info = new AccountInfo(protocol, serverView.getText().toString().trim(),
                Integer.parseInt(portView.getText().toString().trim()),
                sslView.isChecked() ? ConnectionSecurity.SSL_TLS_REQUIRED : ConnectionSecurity.NONE,
                "PLAIN", usernameView.getText().toString().trim(), passwordView.getText().toString());
        account.setStoreUri(AccountInfoLoader.createStoreUri(info));
        startCheck(1);
    }

    @Override
    public void onValuesChanged(int type, int stage) {
        onCheckResult(type, 1, AccountSetupOutgoing.class);
    }
}
