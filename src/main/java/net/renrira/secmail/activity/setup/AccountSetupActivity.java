package net.renrira.secmail.activity.setup;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import net.renrira.secmail.Account;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.controller.MessagingController;

/**
 * Base of the account setup screens: they hand the setup data on in the intent extra
 * "mSetupData".
 */
public class AccountSetupActivity extends K9Activity implements SetupDataHolder,
        FragmentManager.OnBackStackChangedListener {
    public static final String EXTRA_SETUP_DATA = "mSetupData";

    protected SetupData setupData;
    /** A settings screen's account while its new servers are checked, and its servers before. */
    private Account checkedAccount;
    private String oldStoreUri;
    private String oldTransportUri;
    private int checkDirections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setupData = (SetupData) savedInstanceState.getParcelable(EXTRA_SETUP_DATA);
        }
        if (setupData == null) {
            setupData = (SetupData) getIntent().getParcelableExtra(EXTRA_SETUP_DATA);
        }
        if (setupData == null) {
            setupData = new SetupData();
        }
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_SETUP_DATA, setupData);
    }

    /**
     * Checks the servers of the account being set up (directions: 1 incoming, 2 outgoing); the
     * result comes to the screen's IntPairListener.onValuesChanged.
     */
    protected void startCheck(int directions) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(AccountCheckSettingsFragment.newInstance(directions), AccountCheckSettingsFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The check's result on a manual server screen (IntPairListener.onValuesChanged): passed (0)
     * goes on to the next screen, an accepted certificate (1) checks again.
     */
    protected void onCheckResult(int type, int directions, Class<? extends Activity> next) {
        getFragmentManager().popBackStack();
        if (type == 0) {
            startNext(next);
        } else if (type == 1) {
            startCheck(directions);
        }
    }

    /**
     * A settings screen's save: the account takes the typed servers and the changed ones are checked
     * as in the setup; the result comes to the screen's onValuesChanged (onServersChecked). False when
     * no server changed.
     */
    protected boolean checkServers(Account account, String storeUri, String transportUri) {
        checkDirections = (storeUri.equals(account.getStoreUri()) ? 0 : 1)
                | (transportUri.equals(account.getTransportUri()) ? 0 : 2);
        if (checkDirections == 0) {
            return false;
        }
        setupData.setAccountUuid(account.getUuid());
        checkedAccount = account;
        oldStoreUri = account.getStoreUri();
        oldTransportUri = account.getTransportUri();
        account.setStoreUri(storeUri);
        account.setTransportUri(transportUri);
        startCheck(checkDirections);
        return true;
    }

    /**
     * The check of a settings screen's servers: passed (0) keeps them and gives true, an accepted
     * certificate (1) checks them again, a failure (2) ends the check.
     */
    protected boolean onServersChecked(int type) {
        Account account = checkedAccount;
        if (type != 2) {
            // passed, or checked again: the new servers stay
            checkedAccount = null;
        }
        getFragmentManager().popBackStackImmediate();
        if (type == 1) {
            checkedAccount = account;
            startCheck(checkDirections);
        }
        return type == 0;
    }

    /**
     * A check that ended without passing (a failure, a wrong password, cancelled, a certificate
     * refused) puts the old servers back.
     */
    @Override
    public void onBackStackChanged() {
        if (checkedAccount != null && getFragmentManager().getBackStackEntryCount() == 0) {
            MessagingController.getInstance(getApplication()).releaseAccount(checkedAccount);
            checkedAccount.setStoreUri(oldStoreUri);
            checkedAccount.setTransportUri(oldTransportUri);
            checkedAccount = null;
        }
    }

    /**
     * Opens the next setup screen with the setup data, in place of this one.
     */
    protected void startNext(Class<? extends Activity> screen) {
        Intent i = new Intent(this, screen);
        i.putExtra(EXTRA_SETUP_DATA, setupData);
        startActivity(i);
        finish();
    }

    @Override
    public SetupData getSetupData() {
        return setupData;
    }

    @Override
    public void setSetupData(SetupData setupData) {
        this.setupData = setupData;
    }
}
