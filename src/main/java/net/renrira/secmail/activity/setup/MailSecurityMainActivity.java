package net.renrira.secmail.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renrira.secmail.R;
import net.renrira.secmail.api.model.AccountItem;
import net.renrira.secmail.request.LoginParams;

/**
 * Mail anti-theft is on: the devices bound to the 360 account, this device's number on top. The
 * list comes with the intent after a login, else it is asked from the security API.
 */
public class MailSecurityMainActivity extends MailSecurityBaseActivity {
    private static final String EXTRA_ACCOUNT_ID = "account_id";
    private static final String EXTRA_ITEMS = "items";

    /**
     * The shown instance, so that unbinding can close it.
     */
    static Activity instance;

    View inputView;
    AccountListAdapter adapter;
    ListView accountList;
    View headerView;

    public static void launch(Context context, List<AccountItem> items, String accountId) {
        Intent i = new Intent(context, MailSecurityMainActivity.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        if (items != null) {
            i.putExtra(EXTRA_ITEMS, new ArrayList<AccountItem>(items));
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_security_main);
        setTitleText(getString(R.string.mail_security_on));
        instance = this;
        accountList = (ListView) findViewById(R.id.lv_bound_phone);
        inputView = accountList;
        headerView = View.inflate(this, R.layout.mail_security_main_header, null);
        String phone = localPhoneNumber();
        ((TextView) headerView.findViewById(R.id.tv_device_phone_number)).setText(phone);
        adapter = new AccountListAdapter(this);

        String accountId = getIntent().getStringExtra(EXTRA_ACCOUNT_ID);
        @SuppressWarnings("unchecked")
        List<AccountItem> items = (List<AccountItem>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        if (items != null) {
            adapter.setItems(items);
            accountList.addHeaderView(headerView);
            accountList.setAdapter(adapter);
        } else {
            LoginParams.init();
            sendRequest(LoginParams.create(accountId, phone), new MainLoadCallback(this, accountId));
        }
    }

    /**
     * The security settings, where the protection is turned off (layout onClick).
     */
    public void openSetup(View v) {
        MailSecuritySetupActivity.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
