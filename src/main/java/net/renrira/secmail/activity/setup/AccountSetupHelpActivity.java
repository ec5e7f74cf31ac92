package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;

/**
 * Help for a failed account setup: three sections that open on a tap, and the way to the manual
 * setup (menu or the link in the server section).
 */
public class AccountSetupHelpActivity extends AccountSetupActivity implements View.OnClickListener {
    private static final int[] TITLES = {R.id.titleLayout1, R.id.titleLayout2, R.id.titleLayout3};
    private static final int[] CONTENTS = {R.id.contentLayout1, R.id.contentLayout2, R.id.contentLayout3};
    private static final int[] ARROWS = {R.id.checkImage1, R.id.checkImage2, R.id.checkImage3};

    /**
     * setupData is null when no account was made from the typed address.
     */
    public static void start(Context context, SetupData setupData) {
        Intent i = new Intent(context, AccountSetupHelpActivity.class);
        if (setupData != null) {
            i.putExtra(EXTRA_SETUP_DATA, setupData);
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setup_help);
        setActionBarTitle(getString(R.string.title_activity_account_setup_help));
        for (int id : TITLES) {
            findViewById(id).setOnClickListener(this);
        }
        TextView manualText = (TextView) findViewById(R.id.helpContent32);
        SpannableString text = new SpannableString(getString(R.string.help_email_server_error_2));
        text.setSpan(new HelpLinkSpan(this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        manualText.setText(text);
        manualText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TITLES.length; i++) {
            if (v.getId() == TITLES[i]) {
                View content = findViewById(CONTENTS[i]);
                boolean open = content.getVisibility() != View.VISIBLE;
                content.setVisibility(open ? View.VISIBLE : View.GONE);
                ((ImageView) findViewById(ARROWS[i])).setRotation(open ? 180 : 0);
            }
        }
    }

    /**
     * Goes on with the manual setup: for the account made from the typed address, or from the
     * start.
     */
    void showHelp() {
        Account account = setupData.getAccountUuid() == null ? null
                : AccountManager.getInstance(this).getAccount(setupData.getAccountUuid());
        if (account != null) {
            AccountSetupAccountType.actionSelectAccountType(this, account);
        } else {
            AccountSetupLogin.startManualSetup(this);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_setup_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_manual_setup:
                showHelp();
                return true;
            case R.id.action_cancel:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
