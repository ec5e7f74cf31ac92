/*
 * Writes the global Secmail settings into the account manager's preferences. commit writes
 * synchronously and returns only after the write has finished.
 */
package net.renrira.secmail.activity.setup;

import android.content.SharedPreferences;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.Secmail;

final class SavePrefsRunnable
implements Runnable {
    final MailAlarmSetupActivity activity;

    SavePrefsRunnable(MailAlarmSetupActivity mailAlarmSetupActivity) {
        this.activity = mailAlarmSetupActivity;
    }

    @Override
    public final void run() {
        SharedPreferences.Editor editor = AccountManager.getInstance(this.activity).getPreferences().edit();
        Secmail.writeSettings(editor);
        editor.commit();
    }
}
