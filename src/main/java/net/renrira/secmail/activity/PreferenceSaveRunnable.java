/*
 * Writes the app-wide settings and the help-improve choice to the account manager's shared
 * preferences in a single edit when run.
 */
package net.renrira.secmail.activity;

import android.content.SharedPreferences;
import android.widget.CheckBox;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.setup.AppAboutActivity;

/**
 * Saves global settings into the account manager's shared preferences, with the splash's help-improve box as About's
 * switch.
 */
final class PreferenceSaveRunnable implements Runnable {
    
    final AppStart start;
    private final boolean userExperience;
    
    PreferenceSaveRunnable(AppStart appstart) {
        start = appstart;
        // The checkbox state is captured when the runnable is built, so later changes to the box
        // do not affect what run saves.
        userExperience = ((CheckBox) appstart.findViewById(R.id.cb_agree)).isChecked();
    }
    
    @Override
    public final void run() {
        SharedPreferences.Editor editor = AccountManager.getInstance(start).getPreferences().edit();
        Secmail.writeSettings(editor);
        editor.putBoolean(AppAboutActivity.PREF_USER_EXPERIENCE, userExperience);
        // commit writes synchronously and returns only after the preferences are stored.
        editor.commit();
    }
}
