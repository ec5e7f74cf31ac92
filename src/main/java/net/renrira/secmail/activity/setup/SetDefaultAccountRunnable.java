/*
 * Makes the activity's chosen account the default one. It skips the write when no account was
 * chosen or the chosen one is already the default.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;

final class SetDefaultAccountRunnable implements Runnable {
    final DefaultAccountSetupActivity activity;

    SetDefaultAccountRunnable(DefaultAccountSetupActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        AccountManager manager = AccountManager.getInstance(this.activity);
        // A default account must already exist, because its UUID is read with no null test before
        // the comparison.
        if(this.activity.accountUuid != null && !this.activity.accountUuid.equals(manager.getDefaultAccount().getUuid())) {
            Account account = manager.getAccount(this.activity.accountUuid);
            manager.setDefaultAccount(account);
        }

    }
}
