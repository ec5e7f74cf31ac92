package net.renrira.secmail.activity.setup;

import android.app.FragmentTransaction;
import android.os.Bundle;

import net.renrira.secmail.activity.K9Activity;

/**
 * Base of the account setup screens: they hand the setup data on in the intent extra
 * "mSetupData".
 */
public class AccountSetupActivity extends K9Activity implements SetupDataHolder {
    public static final String EXTRA_SETUP_DATA = "mSetupData";

    protected SetupData setupData;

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

    @Override
    public SetupData getSetupData() {
        return setupData;
    }

    @Override
    public void setSetupData(SetupData setupData) {
        this.setupData = setupData;
    }
}
