package net.renrira.secmail.activity.setup;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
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
