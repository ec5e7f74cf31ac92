package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.ConnectionSecurity;

/**
 * Manual setup: the Exchange ActiveSync server and how far back mail is synced. Next checks it,
 * then the account's name follows (Exchange sends through the same server).
 */
public class AccountSetupExchange extends AccountSetupActivity implements View.OnClickListener, IntPairListener {
    Spinner optionSpinner;
    View optionsLayout;
    String selectedOption;

    private Account account;
    private EditText usernameView;
    private EditText passwordView;
    private EditText serverView;
    private CheckBox sslView;
    private CheckBox acceptCertView;
    private Button nextButton;

    /**
     * The Exchange sync windows in the spinner, by the numbers the protocol gives them; "0" is
     * all mail.
     */
    static void showTimeLimits(android.content.Context context, Spinner spinner) {
        SpinnerItem[] items = {
                new SpinnerItem("1", context.getString(R.string.filter_1_day)),
                new SpinnerItem("2", context.getString(R.string.filter_3_days)),
                new SpinnerItem("3", context.getString(R.string.filter_1_week)),
                new SpinnerItem("4", context.getString(R.string.filter_2_weeks)),
                new SpinnerItem("5", context.getString(R.string.filter_1_month)),
                new SpinnerItem("6", context.getString(R.string.filter_3_months)),
                new SpinnerItem("7", context.getString(R.string.filter_6_months)),
                new SpinnerItem("0", context.getString(R.string.filter_all))};
        ArrayAdapter<SpinnerItem> limits = new ArrayAdapter<SpinnerItem>(context,
                android.R.layout.simple_spinner_item, items);
        limits.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(limits);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secmail_account_setup_exchange);
        setActionBarTitle(getString(R.string.exchange_server_setup));
        account = AccountManager.getInstance(this).getAccount(setupData.getAccountUuid());

        usernameView = (EditText) findViewById(R.id.account_username);
        passwordView = (EditText) findViewById(R.id.account_password);
        serverView = (EditText) findViewById(R.id.account_server);
        sslView = (CheckBox) findViewById(R.id.encrypt_checkbox);
        optionsLayout = findViewById(R.id.accept_cert_layout);
        acceptCertView = (CheckBox) findViewById(R.id.cert_checkbox);
        optionSpinner = (Spinner) findViewById(R.id.eas_time_limit);
        nextButton = (Button) findViewById(R.id.next);

        AccountInfo info = AccountInfoLoader.parseStoreUri(account.getStoreUri());
        usernameView.setText(info.username);
        passwordView.setText(info.password);
        serverView.setText(info.host);
        sslView.setOnCheckedChangeListener(new ExchangeVisibilityListener(this));
        sslView.setChecked(true);

        showTimeLimits(this, optionSpinner);
        optionSpinner.setOnItemSelectedListener(new ExchangeItemSelectedListener(this));
        optionSpinner.setSelection(2);
        selectedOption = "3";

        ExchangeTextWatcher watcher = new ExchangeTextWatcher(this);
        usernameView.addTextChangedListener(watcher);
        passwordView.addTextChangedListener(watcher);
        serverView.addTextChangedListener(watcher);
        nextButton.setOnClickListener(this);
        validateFields();
    }

    void validateFields() {
        nextButton.setEnabled(!TextUtils.isEmpty(usernameView.getText())
                && !TextUtils.isEmpty(passwordView.getText()) && CacheUtils.isValidUrl(serverView));
    }

    @Override
    public void onClick(View v) {
        AccountInfo info = new AccountInfo("EAS", serverView.getText().toString().trim(), -1,
                !sslView.isChecked() ? ConnectionSecurity.NONE
                        : acceptCertView.isChecked() ? ConnectionSecurity.SSL_TLS_OPTIONAL : ConnectionSecurity.SSL_TLS_REQUIRED,
                null, usernameView.getText().toString().trim(), passwordView.getText().toString());
        String uri = AccountInfoLoader.createStoreUri(info);
        account.setStoreUri(uri);
        account.setTransportUri(uri);
        account.setProtocolType(selectedOption);
        startCheck(1);
    }

    @Override
    public void onValuesChanged(int type, int stage) {
        onCheckResult(type, 1, AccountSetupNames.class);
    }
}
