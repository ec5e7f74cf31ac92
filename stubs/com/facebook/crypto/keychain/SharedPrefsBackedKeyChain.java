package com.facebook.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Stand-in for Conceal's key chain kept in SharedPreferences (com.facebook.crypto.keychain): a
 * random AES key made on first use and kept in the app's private preferences.
 */
public class SharedPrefsBackedKeyChain {
	private static final String PREFS = "crypto";
	private static final String KEY = "cipher_key";
	private static final int KEY_LENGTH = 16;

	private final SharedPreferences prefs;

	public SharedPrefsBackedKeyChain(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized byte[] getCipherKey() {
		String stored = prefs.getString(KEY, null);
		if (stored != null) {
			return Base64.decode(stored, Base64.NO_WRAP);
		}
		byte[] key = new byte[KEY_LENGTH];
		new SecureRandom().nextBytes(key);
		prefs.edit().putString(KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
		return key;
	}
}
