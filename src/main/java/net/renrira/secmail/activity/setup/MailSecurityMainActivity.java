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
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.request.LoginParams;

/**
 * Mail anti-theft is on: the devices bound to the 360 account, this device's number on top. The
 * list comes with the intent after a login, else it is asked from the security API.
 */
public class MailSecurityMainActivity extends MailSecurityBaseActivity {
    private static final String EXTRA_ACCOUNT_ID = "account_id";
    private static final String EXTRA_DEVICES = "devices";
    private static final String EXTRA_PHONES = "phones";

    /**
     * The shown instance, so that unbinding can close it.
     */
    static Activity instance;

    View inputView;
    AccountListAdapter adapter;
    ListView accountList;
    View headerView;

    public static void launch(Context context, List items, String accountId) {
        Intent i = new Intent(context, MailSecurityMainActivity.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        if (items != null) {
            ArrayList<String> devices = new ArrayList<String>();
            ArrayList<String> phones = new ArrayList<String>();
            for (Object o : items) {
                devices.add(((AccountItem) o).deviceInfo);
                phones.add(((AccountItem) o).phoneNumber);
            }
            i.putStringArrayListExtra(EXTRA_DEVICES, devices);
            i.putStringArrayListExtra(EXTRA_PHONES, phones);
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
        ArrayList<String> devices = getIntent().getStringArrayListExtra(EXTRA_DEVICES);
        ArrayList<String> phones = getIntent().getStringArrayListExtra(EXTRA_PHONES);
        if (devices != null && phones != null) {
            List<AccountItem> items = new ArrayList<AccountItem>();
            for (int n = 0; n < devices.size(); n++) {
                AccountItem item = new AccountItem();
                item.deviceInfo = devices.get(n);
                item.phoneNumber = phones.get(n);
                items.add(item);
            }
            adapter.setItems(items);
            accountList.addHeaderView(headerView);
            accountList.setAdapter(adapter);
        } else {
            LoginParams.init();
            sendRequest(LoginParams.create(accountId, phone), new MainLoadCallback(this, accountId));
        }
    }

    /**
     * This SIM's number without +86, else the number the user gave.
     */
    private String localPhoneNumber() {
        String phone = NetworkHelper.getPhoneNumber(this);
        if (phone.startsWith("+86")) {
            phone = phone.substring(3);
        }
        return phone.length() > 0 ? phone : LoginAccountStore.getMulPhoneNumber(this);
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
