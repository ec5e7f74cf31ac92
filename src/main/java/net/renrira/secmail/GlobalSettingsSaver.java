/*
 * A Runnable that writes all global settings through Secmail.writeSettings into one editor, then
 * commits them together in one synchronous batch.
 */
package net.renrira.secmail;

import android.content.SharedPreferences;

final class GlobalSettingsSaver implements Runnable {
    final Secmail app;

    GlobalSettingsSaver(Secmail app) {
        this.app = app;
    }

    public final void run() {
        SharedPreferences.Editor editor = AccountManager.getInstance(app).getPreferences().edit();
        Secmail.writeSettings(editor);
        editor.commit();
    }
}
