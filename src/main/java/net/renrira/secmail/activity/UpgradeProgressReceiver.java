/*
 * Receives database-upgrade broadcasts for the upgrade screen. A progress action shows which
 * account is being upgraded, and a complete action tells the screen the upgrade is done.
 */
package net.renrira.secmail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.renrira.secmail.R;
import net.renrira.secmail.Account;

/**
 * 升级进度接收器
 */
final class UpgradeProgressReceiver extends BroadcastReceiver {
    final UpgradeDatabases activity;

    UpgradeProgressReceiver(UpgradeDatabases upgradedatabases) {
        activity = upgradedatabases;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        // Actions other than these two are ignored.
        if ("DatabaseUpgradeService.upgradeProgress".equals(s)) {
            String s1 = intent.getStringExtra("account_uuid");
            Account account = activity.accountManager.getAccount(s1);
            // An unknown or missing account uuid leaves the text unchanged.
            if (account != null) {
                String s2 = String.format(activity.getString(R.string.upgrade_database_format), new Object[]{account.getDescription()});
                activity.upgradeText.setText(s2);
            }
        } else if ("DatabaseUpgradeService.upgradeComplete".equals(s)) {
            activity.onUpgradeComplete();
        }
    }
}
