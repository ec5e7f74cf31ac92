/*
 * Persists accounts in one SharedPreferences file, with one entry per username holding the
 * account's JSON, DES-encrypted and base-64 encoded by DesUtil. A process-wide key is derived from
 * the device hash and app uid. save and loadAll call ensureKey first so that the key exists before
 * any crypto runs. loadAll reverses save: it decrypts, parses the JSON and rebuilds a
 * QihooAccount. remove and contains only touch the preference keys, so they need no secret key.
 */
package com.qihoo360.accounts.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.util.DesUtil;
import com.qihoo360.accounts.util.DeviceInfo;
import com.qihoo360.accounts.util.Md5Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class LocalAccountStore implements AccountStore{
	private static final String LOG_TAG = "ACCOUNT.LocalAccounts";
	
    /**
     * Multi-process mode makes each getSharedPreferences lookup reread the file when another
     * process has changed it.
     */
    private static final int PREFS_MODE = Context.MODE_MULTI_PROCESS;
	
    private String prefsName;
    
	/**
	 * Static, so every instance shares one key whatever prefs name it uses, and the key stays set
	 * for the rest of the process.
	 */
	private static String secretKey;
	
	public LocalAccountStore(){
		prefsName = AccountConstants.LOCAL_DIR_NAME;
	}
	
	/**
	 * Builds the key only while it is empty. With device hash "ab" and uid 10057, the source is
	 * "ab10057", and the first eight characters of its MD5 string become the key, eight being the
	 * DES key length.
	 */
	private static final void ensureKey(Context context) {
		if(TextUtils.isEmpty(secretKey)) {
			String devID = DeviceInfo.getDeviceHash(context);
			int uid = context.getApplicationInfo().uid;
			String source = devID+uid;
			String md5 = Md5Utils.md5(source);
			if(md5.length() >= 8)
			    secretKey = md5.substring(0, 8);
			else
			    secretKey = "qihoo360";
			if (LogConfig.DEBUG_ENABLED) {
				Log.d(LOG_TAG, "buildKey: "
						+ "uid="+uid);
			}
		}
	}

	@Override
	public final void save(Context context, QihooAccount account) {
		ensureKey(context);
		if (account == null || TextUtils.isEmpty(account.username))
		    return;
		JSONObject json = account.toJson();
		if (json == null) return;
		String jsonString = json.toString();
		if (TextUtils.isEmpty(jsonString))
		    return;
		if (LogConfig.DEBUG_ENABLED)
            Log.d(LOG_TAG, "decrypt: " + jsonString.length() + " chars");
		// The value here is the encrypted text despite the variable name; an empty result means
		// DesUtil failed, and nothing is written.
		String decrypt = DesUtil.encrypt(jsonString, secretKey);
		if(TextUtils.isEmpty(decrypt)) {
			if (LogConfig.ERROR_ENABLED)
                Log.e(LOG_TAG, "decrypt is empty");
		} else {
			SharedPreferences s = context.getSharedPreferences(prefsName, PREFS_MODE);
			Editor editor = s.edit();			
			// An existing entry for the same username is overwritten, and commit writes
			// synchronously before returning.
			editor.putString(account.username, decrypt);
			editor.commit();
		}
	}

	/**
	 * Only later calls see the new name; entries stored under the old name stay there and are not
	 * moved.
	 */
	public final void setPrefsName(String prefsName) {
		this.prefsName = prefsName;
	}

    @Override
    public final QihooAccount[] loadAll(Context context) {
        ensureKey(context);
        SharedPreferences sp = context.getSharedPreferences(prefsName, PREFS_MODE);
        Map <String, ?> all = sp.getAll();
        if (all == null) return null;
        Set <String> keys = all.keySet();
        if (keys == null) return null;
        ArrayList<QihooAccount> list = new ArrayList<QihooAccount>();
        String jsonString;
        for (String key: keys) {
            jsonString = all.get(key).toString();
            if (TextUtils.isEmpty(jsonString))
                continue;
            String decrypt = DesUtil.decrypt(jsonString, secretKey);
            if(TextUtils.isEmpty(decrypt)) {
                if (LogConfig.ERROR_ENABLED)
                    Log.e(LOG_TAG, "decrypt is empty");
                continue;
            }
            if (LogConfig.DEBUG_ENABLED)
                Log.d(LOG_TAG, "decrypt: " + decrypt.length() + " chars");
            // Entries that fail to decrypt or parse are skipped, so one corrupt value does not
            // hide the others.
            try {
                JSONObject json = new JSONObject(decrypt);
                QihooAccount account = new QihooAccount(json);
                list.add(account);
            } catch (Throwable th) {
            }
        }
        // Returns null, not an empty array, when no account could be read.
        if (list.size() <= 0) return null;
        QihooAccount[] result = new QihooAccount[list.size()];
        list.toArray(result);
        return result;
    }

    @Override
    public final void remove(Context context, QihooAccount account) {
        if (account == null || TextUtils.isEmpty(account.username))
            return;
        SharedPreferences sp = context.getSharedPreferences(prefsName, PREFS_MODE);
        sp.edit().remove(account.username).commit();        
    }

    @Override
    public final boolean contains(Context context, QihooAccount account) {
        if (account == null) return false;
        SharedPreferences sp = context.getSharedPreferences(prefsName, PREFS_MODE);
        return sp.contains(account.username);        
    }
}
