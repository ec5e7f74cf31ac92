/*
 * Checks off the main thread whether the entered username already belongs to a stored account,
 * then picks the next setup step on the main thread. On a match it deletes the account being set
 * up and shows a dialog built with the existing account's UUID. With no match it either pushes the
 * settings-check fragment or moves on to account-type selection, depending on the checkSettings
 * flag.
 */
package net.renrira.secmail.activity.setup;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.common.util.CacheUtils;

/**
 * Raw AsyncTask: doInBackground returns the found UUID as an Object, and onPostExecute casts it
 * back to String.
 */
final class DuplicateAccountCheckTask extends AsyncTask {
    final AccountSetupLogin login;
    private Account account;
    private final Context context;
    private final boolean checkSettings;
    private final String username;

    public DuplicateAccountCheckTask(AccountSetupLogin accountSetupLogin, Context context, String username, boolean checkSettings, Account account) {
        super();
        this.login = accountSetupLogin;
        this.context = context;
        this.username = username;
        this.checkSettings = checkSettings;
        this.account = account;
    }

    /**
     * Same lookup that doInBackground runs. A null result is treated as "no duplicate" by the
     * branching below.
     */
    private String findDuplicate() {
        return CacheUtils.findAccountUuid(context, username);
    }

    /**
     * Same branching as onPostExecute, taking the UUID already typed as a String.
     */
    private void handleResult(String accountUuid) {
        if (accountUuid != null) {
            AccountManager.getInstance(this.context).deleteAccount(this.account);
            DuplicateAccountDialogFragment.newInstance(accountUuid).show(this.login.getFragmentManager(), "DuplicateAccountDialogFragment");
        } else if(checkSettings) {
            AccountCheckSettingsFragment checkStgFrag = AccountCheckSettingsFragment.newInstance(3);
            FragmentManager fragmentManager = this.login.getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(checkStgFrag, "AccountCheckStgFrag");
            ft.addToBackStack("back");
            ft.commit();
        } else {
            // The context is cast to Activity, so the task must be built with an Activity context
            // or this branch throws ClassCastException.
            AccountSetupAccountType.actionSelectAccountType((Activity) this.context, this.login.account);
        }

    }

    @Override
    protected final Object doInBackground(Object... params) {
        return CacheUtils.findAccountUuid(context, username);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Null means no stored account has this username, so setup continues. Any non-null UUID
        // counts as a duplicate.
        String accountUuid = (String) result;
        if (accountUuid != null) {
            AccountManager.getInstance(this.context).deleteAccount(this.account);
            DuplicateAccountDialogFragment.newInstance(accountUuid).show(this.login.getFragmentManager(), "DuplicateAccountDialogFragment");
        } else if(checkSettings) {
            AccountCheckSettingsFragment checkStgFrag = AccountCheckSettingsFragment.newInstance(3);
            FragmentManager fragmentManager = this.login.getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The fragment is added with a tag and no container view, so it has no layout slot of
            // its own.
            ft.add(checkStgFrag, "AccountCheckStgFrag");
            // It is pushed onto the back stack under the name "back", so pressing Back removes it
            // again.
            ft.addToBackStack("back");
            ft.commit();
        } else {
            // Without a settings check the flow goes straight to choosing the account type for the
            // login screen's account.
            AccountSetupAccountType.actionSelectAccountType((Activity) this.context, this.login.account);
        }

    }
}
