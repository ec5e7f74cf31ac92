/*
 * Keeps the logged-in QihooAccount, a bound flag and a phone number string in the private shared
 * preferences file secmail_login_account. The account is stored as its JSON form encrypted by
 * LocalSecurity with an AES key built from encryptionKey, and getLoginAccount reverses these
 * steps. The other two values are stored as plain entries. clearLoginState removes all three keys.
 * Every write uses commit, so it finishes before the method returns.
 */
package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.util.log.LogConfig;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import net.renrira.secmail.crypto.LocalSecurity;
import net.renrira.secmail.helper.Logger;

import org.json.JSONObject;

/**
 * 存储管理登录帐号
 */
public final class LoginAccountStore {
    /**
     * Used only for the error log written when encryption yields an empty string.
     */
    private static final String logTag = "ACCOUNT.ManagerLoginAccount";

    /**
     * Preferences file name shared by every method, so all stored values live in one file.
     */
    private static String prefsName = "secmail_login_account";
    // 帐号信息
    private static final String loginAccountIdKey = "login_account_id";
    // 绑定状态
    private static final String boundAccountIdKey = "bound_account_id";
    // 帐号简单信息
    private static final String mulPhoneNumberKey = "mul_phone_number";
    // 加密key
    private static final String encryptionKey = "CHANGE_ME_16_KEY";
    
    /**
     * Returns null when nothing is stored, when decryption yields an empty string, or when
     * decryption or JSON parsing throws. Exceptions are printed and swallowed, so a caller can't
     * tell a missing account from an unreadable one.
     */
    public static QihooAccount getLoginAccount(Context context) {
        String encrypt = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(loginAccountIdKey, "");
        if (! TextUtils.isEmpty(encrypt)) {
            try {
                // The key bytes come from getBytes in the platform default charset, and their
                // count must be a valid AES key length of 16, 24 or 32 bytes.
                Key key = new SecretKeySpec(encryptionKey.getBytes(), "AES");
                String json = LocalSecurity.decryptString(encrypt, key);
                if (! TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    return new QihooAccount(jsonObject);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        return null;
    }
    
    /**
     * A null account, null or empty JSON, or empty ciphertext leaves any previously stored account
     * in place, and exceptions are printed and swallowed.
     */
    public static void saveLoginAccount(Context context, QihooAccount account) {
        if (account == null) { return; }
        JSONObject jsonObject = account.toJson();
        if (jsonObject != null) {
            String json = jsonObject.toString();
            if (! TextUtils.isEmpty(json)) {
                try {
                	// AES加密
                    Key key = new SecretKeySpec(encryptionKey.getBytes(), "AES");
                    String encrypt = LocalSecurity.encryptString(json, key);
                    if (! TextUtils.isEmpty(encrypt)) {
                        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(loginAccountIdKey, encrypt).commit();
                    }
                    // The empty-ciphertext case is logged only when LogConfig.ERROR_ENABLED is
                    // set.
                    if (TextUtils.isEmpty(encrypt) && LogConfig.ERROR_ENABLED) {
                        Logger.e(logTag, "encrypt is empty");
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }
    
    public static void saveMulPhoneNumber(Context context, String mulPhoneNumber) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(mulPhoneNumberKey, mulPhoneNumber).commit();
    }
    
    public static void saveBoundState(Context context, boolean isBound) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(boundAccountIdKey, isBound).commit();
    }
    
    /**
     * Returns false when nothing has been saved or after clearLoginState.
     */
    public static boolean isBound(Context context) {
    	 return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(boundAccountIdKey, false);
    }
    
    /**
     * Returns "" when no number has been saved.
     */
    public static String getMulPhoneNumber(Context context) {
   	 	return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(mulPhoneNumberKey, "");
   }
    
    /**
     * Each key is removed with its own commit, so an exception partway through can leave some keys
     * in place; it is printed and swallowed.
     */
    public static void clearLoginState(Context context) {
    	try {
        	context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(loginAccountIdKey).commit();
        	context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(boundAccountIdKey).commit();
        	context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(mulPhoneNumberKey).commit();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
