/*
 * Records the current time as the last update check, then writes all global settings into the
 * account manager's shared preferences.
 */
package net.renrira.secmail.activity.setup;

import android.content.SharedPreferences;

import java.util.Date;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.Secmail;

final class SaveCheckTimeRunnable implements Runnable {
    final AppAboutActivity activity;

    SaveCheckTimeRunnable(AppAboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        Secmail.setLastUpdateCheckTime((new Date()).getTime());
        SharedPreferences.Editor editor = AccountManager.getInstance(this.activity).getPreferences().edit();
        // The time is set before writeSettings, so the new timestamp is part of what gets written.
        Secmail.writeSettings(editor);
        // commit writes synchronously, so the thread running this blocks until the preferences are
        // stored.
        editor.commit();
    }
}
