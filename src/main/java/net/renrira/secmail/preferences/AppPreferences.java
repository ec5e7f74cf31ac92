package net.renrira.secmail.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (local security keys, the certificate store password), apart from the accounts.
 */
public final class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }
}
