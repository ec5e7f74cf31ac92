package net.renrira.secmail.activity;

import android.content.SharedPreferences;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.Secmail;

/**
 * Saves global settings into the account manager's shared preferences.
 */
final class PreferenceSaveRunnable implements Runnable {
    
    final AppStart start;
    
    PreferenceSaveRunnable(AppStart appstart) {
        start = appstart;
    }
    
    @Override
    public final void run() {
        SharedPreferences.Editor editor = AccountManager.getInstance(start).getPreferences().edit();
        Secmail.writeSettings(editor);
        // commit() writes synchronously, so this should run off the UI thread.
        editor.commit();
    }
}
