/*
 * Writes the first string argument as the defaultAccount entry of the private "SP" shared
 * preferences on a background thread.
 */
package net.renrira.secmail.activity.setup;

import android.content.SharedPreferences;
import android.os.AsyncTask;

final class SaveDefaultAccountTask extends AsyncTask<String, Void, Void> {
    final AccountSetupApplyingCertificate activity;

    SaveDefaultAccountTask(AccountSetupApplyingCertificate accountSetupApplyingCertificate) {
        this.activity = accountSetupApplyingCertificate;
    }

    @Override
    protected final Void doInBackground(String... params) {
        SharedPreferences.Editor prefsEditor = this.activity.getSharedPreferences("SP", 0).edit();
        prefsEditor.putString("defaultAccount", params[0]);
        // commit() writes synchronously. That does not block the UI here, because this runs on the
        // task's background thread.
        prefsEditor.commit();
        return null;
    }
}
