package net.renrira.secmail.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.net.URI;
import java.net.URISyntaxException;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.helper.Logger;

/**
 * Manual setup, first step: IMAP, POP3 or Exchange. The account's guessed server URIs get the
 * chosen scheme, then the incoming or the Exchange server screen follows.
 */
public class AccountSetupAccountType extends AccountSetupActivity implements View.OnClickListener {
    private Account account;

    public static void actionSelectAccountType(Activity context, Account account) {
        SetupData setupData = new SetupData();
        setupData.setAccountUuid(account.getUuid());
        Intent i = new Intent(context, AccountSetupAccountType.class);
        i.putExtra(EXTRA_SETUP_DATA, setupData);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secmail_account_setup_account_type);
        setActionBarTitle(getString(R.string.title_activity_acount_setup_type));
        account = AccountManager.getInstance(this).getAccount(setupData.getAccountUuid());
        findViewById(R.id.account_type_imap).setOnClickListener(this);
        findViewById(R.id.account_type_pop3).setOnClickListener(this);
        findViewById(R.id.account_type_exchange).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.account_type_imap:
                    setSchemes("imap", "smtp");
                    account.setDeletePolicy(2);
                    startNext(AccountSetupIncoming.class);
                    break;
                case R.id.account_type_pop3:
                    setSchemes("pop3", "smtp");
                    account.setDeletePolicy(0);
                    startNext(AccountSetupIncoming.class);
                    break;
                case R.id.account_type_exchange:
                    setSchemes("eas", "eas");
                    account.setDeletePolicy(2);
                    startNext(AccountSetupExchange.class);
                    break;
            }
        } catch (URISyntaxException e) {
            Logger.e("secmail", "Bad server URI of the account being set up", e);
        }
    }

    private void setSchemes(String storeScheme, String transportScheme) throws URISyntaxException {
        account.setStoreUri(withScheme(new URI(account.getStoreUri()), storeScheme));
        account.setTransportUri(withScheme(new URI(account.getTransportUri()), transportScheme));
    }

    /**
     * The same credentials (still URL-encoded), host and port under another scheme.
     */
    private static String withScheme(URI uri, String scheme) {
        StringBuilder sb = new StringBuilder(scheme).append("://");
        if (uri.getRawUserInfo() != null) {
            sb.append(uri.getRawUserInfo()).append('@');
        }
        sb.append(uri.getHost());
        if (uri.getPort() != -1) {
            sb.append(':').append(uri.getPort());
        }
        return sb.toString();
    }
}
