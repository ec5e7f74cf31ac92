package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.ConnectionSecurity;
import net.renrira.secmail.store.SmtpTransport;

/**
 * Manual setup: the SMTP server. Next checks it, then the account's name follows.
 */
public class AccountSetupOutgoing extends AccountSetupActivity implements View.OnClickListener, IntPairListener {
    private Account account;
    private EditText serverView;
    private EditText portView;
    private EditText usernameView;
    private EditText passwordView;
    private CheckBox sslView;
    private CheckBox requireLoginView;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secmail_account_setup_outgoing);
        setActionBarTitle(getString(R.string.title_activity_acount_setup_outgoing));
        account = AccountManager.getInstance(this).getAccount(setupData.getAccountUuid());

        serverView = (EditText) findViewById(R.id.account_server);
        portView = (EditText) findViewById(R.id.account_port);
        usernameView = (EditText) findViewById(R.id.account_username);
        passwordView = (EditText) findViewById(R.id.account_password);
        sslView = (CheckBox) findViewById(R.id.encrypt_checkbox);
        requireLoginView = (CheckBox) findViewById(R.id.account_require_login);
        nextButton = (Button) findViewById(R.id.next);

        AccountInfo info = SmtpTransport.decodeUri(account.getTransportUri());
        AccountSetupIncoming.showServer(info, serverView, portView, usernameView, passwordView, sslView);
        requireLoginView.setChecked(info.username != null);
        onRequireLoginChanged(requireLoginView.isChecked());

        requireLoginView.setOnCheckedChangeListener(new RequireLoginCheckedListener(this));
        OutgoingTextWatcher watcher = new OutgoingTextWatcher(this);
        serverView.addTextChangedListener(watcher);
        portView.addTextChangedListener(watcher);
        usernameView.addTextChangedListener(watcher);
        passwordView.addTextChangedListener(watcher);
        nextButton.setOnClickListener(this);
        validateFields();
    }

    /**
     * Without login the user name and password are not asked.
     */
    void onRequireLoginChanged(boolean requireLogin) {
        usernameView.setEnabled(requireLogin);
        passwordView.setEnabled(requireLogin);
        validateFields();
    }

    void validateFields() {
        boolean login = requireLoginView.isChecked();
        nextButton.setEnabled(CacheUtils.isValidUrl(serverView) && CacheUtils.isValidPort(portView)
                && (!login || (!TextUtils.isEmpty(usernameView.getText())
                        && !TextUtils.isEmpty(passwordView.getText()))));
    }

    @Override
    public void onClick(View v) {
        boolean login = requireLoginView.isChecked();
        AccountInfo info = new AccountInfo("SMTP", serverView.getText().toString().trim(),
                Integer.parseInt(portView.getText().toString().trim()),
                sslView.isChecked() ? ConnectionSecurity.SSL_TLS_REQUIRED : ConnectionSecurity.NONE,
                "PLAIN", login ? usernameView.getText().toString().trim() : null,
                login ? passwordView.getText().toString() : null);
        account.setTransportUri(SmtpTransport.createUri(info));
        startCheck(2);
    }

    @Override
    public void onValuesChanged(int type, int stage) {
        onCheckResult(type, 2, AccountSetupNames.class);
    }
}
