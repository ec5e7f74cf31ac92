/*
 * Keeps one app-wide AES key in AppPreferences and uses it, or a key built from the device's
 * ANDROID_ID, to encrypt and decrypt strings, and wraps streams through a Crypto instance backed
 * by a SharedPreferences keychain. init must run first: it stores the application context used for
 * every preferences lookup and creates the stream Crypto. loadSymKey creates the stored key lazily
 * and saves it as Base64, either plain or AES-encrypted under a key derived from the password. A
 * hash of the password is saved beside it so unlock can check the password before decrypting. The
 * loaded key stays in cachedKey until clearCachedKey or a new context drops it.
 */
package net.renrira.secmail.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import net.renrira.secmail.Secmail;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.jni.NativeHash;
import net.renrira.secmail.preferences.AppPreferences;

import org.spongycastle.util.encoders.Base64;

public final class LocalSecurity {
	private static final String UTF8_CHARSET = "UTF-8";
	private static final String AES_ALGORITHM = "AES";
	private static final String AES_ECB_PKCS5_TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String SHA1_ALGORITHM = "SHA-1";
	/**
	 * Used both as the KeyGenerator size and to cut the 20-byte SHA-1 password digest down to 16
	 * bytes.
	 */
	private static final int AES_KEY_SIZE_BITS = 128;
	/**
	 * Both wrap methods pass this same Entity name, so output written by wrapOutputStream can be
	 * read back by wrapInputStream only while it stays unchanged.
	 */
	private static final String SECRET_SEED = "secmail360";
	
	private static final String TAG = "secmail";
	private static final String PREF_KEY_SYM_KEY_ENCRYPTED = "LOCAL_SECURITY_SYM_KEY_ENCRYPTED";
	private static final String PREF_KEY_SYM_KEY = "LOCAL_SECURITY_SYM_KEY";
	/**
	 * Holds the NativeHash digest of the password, not the password itself; unlock compares
	 * against it.
	 */
	private static final String PREF_KEY_CUSTOM_PASSWORD = "LOCAL_SECURITY_CUSTOM_PASSWORD";
	
	/**
	 * Set only by init; null means init has not run, which checkInitialized turns into an
	 * exception.
	 */
	private static Context appContext = null;
	/**
	 * Session key once loaded; getSessionKey fills it, and clearCachedKey or init with a different
	 * context empties it.
	 */
	private static SecretKey cachedKey = null;
	
	/**
	 * Stays null until init, so before then both wrap methods return null.
	 */
	private static Crypto crypto = null;
	
	/**
	 * Returns null if init has not run, if the native crypto is unavailable, or if
	 * getCipherInputStream throws (the exception is only printed), so callers must check for null.
	 */
	public static InputStream wrapInputStream(InputStream is){
			InputStream results = null;
			  if(crypto != null){
				    if (!crypto.isAvailable()) {
				    	Logger.e(TAG, "crypto not available");
				        return null;
				    }
				 try {
					 results = crypto.getCipherInputStream(is, new Entity(SECRET_SEED));
				 } catch (Exception e) {
					e.printStackTrace();
				 }
			  }
		        return results;
	}
	
	/**
	 * Same null rules as wrapInputStream; the written stream is tied to the same Entity name.
	 */
	public static OutputStream wrapOutputStream (OutputStream os){
		OutputStream results = null;
		  if(crypto != null){
			    if (!crypto.isAvailable()) {
			    	Logger.e(TAG, "crypto not available");
			        return null;
			    }
			 try {
				 results = crypto.getCipherOutputStream(os, new Entity(SECRET_SEED));
			 } catch (Exception e) {
				e.printStackTrace();
			 }
		  }
	        return results;
	}
	
	/**
	 * A null key falls back to getDefaultKey, the device-derived key, not the stored symmetric
	 * key; a non-SecretKey argument fails the cast. A 5-byte UTF-8 string pads to one 16-byte
	 * block, giving 24 Base64 characters.
	 */
	public static synchronized String encryptString(String value, Key usedKey)
		throws 
		UnsupportedEncodingException, InvalidKeyException, 
		NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException { 
		
		SecretKey keyL_ = (SecretKey) usedKey;
		if (null == keyL_) {
			keyL_ = getDefaultKey();
		}
		
		byte[] encryptedBytes = encryptWithKey(value.getBytes(UTF8_CHARSET), keyL_);
		String encryptedString = Base64.toBase64String(encryptedBytes);
		return encryptedString;
	}
	
	/**
	 * The key is the raw bytes of keyStr in the platform charset, so it must come to 16, 24 or 32
	 * bytes (for example a 16-character ASCII string). Any failure, including a wrong key size or
	 * bad padding, yields null instead of an exception.
	 */
	public static String decryptWithKeyString(byte[] cipherText, String keyStr) {
		String strHasBeenDecrypted = null;
		try {
			SecretKeySpec sks = new SecretKeySpec(keyStr.getBytes(), AES_ALGORITHM);
	        Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5_TRANSFORMATION);
	        cipher.init(Cipher.DECRYPT_MODE, sks);
	        byte [] byted = cipher.doFinal(cipherText);
	        strHasBeenDecrypted = new String(byted, UTF8_CHARSET);
		} catch(Exception e) {
			e.printStackTrace();
		}
        return strHasBeenDecrypted;
	}
	
    /**
     * After this, getSessionKey has to reload the key, and if the key is password-encrypted it
     * throws until unlock runs again.
     */
    public static synchronized void clearCachedKey() {
    	cachedKey = null;
    }
    
	/**
	 * Contexts are compared by identity: the same application context keeps the cached key and
	 * Crypto, while a different one resets both before Crypto is rebuilt.
	 */
	public static synchronized void init(Context context) {
    	// binds to the application that starts, with nothing kept from an earlier one
    	if (appContext != context.getApplicationContext()) {
    		appContext = context.getApplicationContext();
    		cachedKey = null;
    		crypto = null;
    	}
	    	if(crypto == null){
	  	  		 crypto = new Crypto(new com.facebook.crypto.keychain.SharedPrefsBackedKeyChain(appContext),  new com.facebook.crypto.util.SystemNativeCryptoLibrary());
	  	}
	}
    
    // the key is cached once unlocked; use clearCachedKey to make the password required again
    @SneakyThrows
    public static synchronized void unlock(String customPassword) {
    	// Checks run in order: a password must be set, the argument must be non-null, and its
    	// digest must match before any key is decrypted.
    	checkInitialized();

	    	if(isSymKeyEncrypted() == false) {
	    		throw new Exception("password is not set");
	    	}
	    	if(customPassword == null) {
	    		throw new Exception("password is set, 'null' is illegal");
	    	}
	    	
	    	// if not right, fail
	    	AppPreferences prefs = AppPreferences.getInstance(appContext);
	    	// A missing digest reads as "0", which a real hash will not equal, so unlock fails.
	    	String customPasswordDigest = prefs.getString(PREF_KEY_CUSTOM_PASSWORD, "0");
	    	String inputCustomPasswordDigest = NativeHash.hash(customPassword);
	    	if(inputCustomPasswordDigest.equals(customPasswordDigest) == false) {
	    		throw new Exception("password error");
	    	}
	    	
	    	// An already cached key is kept, so in that case a correct password only passes
	    	// verification.
	    	if(cachedKey == null) {
	    		cachedKey = loadSymKey(customPassword);
	    	}
    }
    
    // at first, the symmetric key won't be encrypted with custom password
    @SuppressLint("TrulyRandom")
	public static synchronized void changePassword(
    		String oldCustomPassword, String newCustomPassword) 
    throws UnsupportedEncodingException, InvalidKeyException, 
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	// Changes the password protecting the stored key; a null new password stores the key
    	// unencrypted.
    	checkInitialized();

	    	// in case, if already encrypted but not unlocked
	    	if(isSymKeyEncrypted() == true) {
	    		// Runs before anything is written, so a wrong or null old password throws here and
	    		// leaves the stored state unchanged.
	    		unlock(oldCustomPassword);
	    	}
	    	
    	    // Returns without changes when both passwords are null or equal; with both null and no
    	    // stored key, nothing is generated.
    	    if((oldCustomPassword == null && newCustomPassword == null) || (oldCustomPassword != null && newCustomPassword != null && oldCustomPassword.equals(newCustomPassword) == true)) {
    	    	return;
    	    }
    	    
    	    // The nested unlock throws "password is not set" when the key is not encrypted, so
    	    // this branch completes only from the encrypted state.
    	    if(newCustomPassword == null) {
    	    	unlock(oldCustomPassword);
				byte[] encodeNumByte = Base64.encode(
						loadSymKey(oldCustomPassword).getEncoded());
    	    	String encodeNumber = new String(encodeNumByte, UTF8_CHARSET);
    			SharedPreferences.Editor prefsEditor = AppPreferences.getInstance(appContext).getEditor();
    			// The password digest is left in place; unlock checks the flag first, so it is not
    			// consulted while the flag is false.
    			prefsEditor.putBoolean(PREF_KEY_SYM_KEY_ENCRYPTED, false);
    			prefsEditor.putString(PREF_KEY_SYM_KEY, encodeNumber);
    			prefsEditor.commit();  
    	    	return;
    	    }
	    	
	    	// load symmetric key with old password
	    	SecretKey symKey = loadSymKey(oldCustomPassword);
	    	
	    	// then use new password to encrypt it
	    	SecretKey derivedKey = deriveKeyFromPassword(newCustomPassword);
	    	String newCustomPasswordDigest = NativeHash.hash(newCustomPassword);
	    	Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5_TRANSFORMATION);
	    	// The SecureRandom argument supplies no IV because ECB uses none.
	    	cipher.init(Cipher.ENCRYPT_MODE, derivedKey, new SecureRandom());
	    	// The 16-byte key plus a full PKCS5 padding block encrypts to 32 bytes, stored as 44
	    	// Base64 characters.
	    	byte[] encodeSymKey = Base64.encode(cipher.doFinal(symKey.getEncoded()));
	    	String encodeSymKeyNum = new String(encodeSymKey, UTF8_CHARSET);
	
	    	// wrap encrypted sym key, pwd digest, and save them
	    	SharedPreferences.Editor prefsEditor = AppPreferences.getInstance(appContext).getEditor();
	    	// Flag, encrypted key and digest go out in one commit so they always match; cachedKey
	    	// stays valid because the key itself is unchanged.
	    	prefsEditor.putBoolean(PREF_KEY_SYM_KEY_ENCRYPTED, true);
	    	prefsEditor.putString(PREF_KEY_SYM_KEY, encodeSymKeyNum);
	    	prefsEditor.putString(PREF_KEY_CUSTOM_PASSWORD, newCustomPasswordDigest);
	    	prefsEditor.commit();
    }
        
    // encrypt with session key
    private static synchronized byte[] encryptWithSessionKey(byte[] data) 
    		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	// Throws "password unverified" when the stored key is encrypted and unlock has not cached
    	// it.
    	SecretKey keyL_ = getSessionKey();
    	Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5_TRANSFORMATION);
    	cipher.init(Cipher.ENCRYPT_MODE, keyL_);
    	byte[] encryptedBytes = cipher.doFinal(data);
		return encryptedBytes;
    }
    
    /**
     * Builds a new Cipher on each call and shares no cipher state between calls.
     */
    private static synchronized byte[] encryptWithKey(byte[] data, SecretKey keyL_) 
    		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5_TRANSFORMATION);
    	cipher.init(Cipher.ENCRYPT_MODE, keyL_);
    	byte[] encryptedBytes = cipher.doFinal(data);
		return encryptedBytes;
    }

    // encrypt a String with session key
    private static synchronized String encryptStringWithSessionKey(String value) 
    		throws UnsupportedEncodingException, InvalidKeyException, 
    		NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException { 
		byte[] encryptedBytes = encryptWithSessionKey(value.getBytes(UTF8_CHARSET));
		String encryptedString = Base64.toBase64String(encryptedBytes);
		return encryptedString; 
    }
    
    /**
     * Mirror of encryptString: Base64-decodes, then decrypts with the given key or the device
     * default key; a wrong key usually surfaces as BadPaddingException.
     */
    public static synchronized String decryptString(String encryptedValue, Key usedKey)
    		throws UnsupportedEncodingException, InvalidKeyException, 
    		NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException { 
		SecretKey keyL_ = (SecretKey) usedKey;
		if (null == keyL_) {
			keyL_ = getDefaultKey();
		}
    	byte[] decryptedBytes = decryptWithKey(Base64.decode(encryptedValue), keyL_);
    	return new String(decryptedBytes, UTF8_CHARSET); 
    }

    public static synchronized boolean isSymKeyEncrypted() {
    	checkInitialized();
    	
		AppPreferences prefs = AppPreferences.getInstance(appContext);
		
		// An absent flag reads as false, for example before any key exists or after
		// clearStoredKey.
		boolean symKeyEncrypted = prefs.getBoolean(PREF_KEY_SYM_KEY_ENCRYPTED, false);
    	return symKeyEncrypted;
    }
    
    private static synchronized byte[] decryptWithSessionKey(byte[] data) 
    		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	SecretKey keyL_ = getSessionKey();
    	byte[] decryptedBytes = null;
    	Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5_TRANSFORMATION);
    	cipher.init(Cipher.DECRYPT_MODE, keyL_);
    	decryptedBytes = cipher.doFinal(data);
		return decryptedBytes;
    }
    
    private static synchronized byte[] decryptWithKey(byte[] data, SecretKey keyL_) 
    		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	byte[] decryptedBytes = null;
    	Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5_TRANSFORMATION);
    	cipher.init(Cipher.DECRYPT_MODE, keyL_);
    	decryptedBytes = cipher.doFinal(data);
		return decryptedBytes;
    }

    // generate random token: Base64
    public static synchronized String generateRandomToken() 
    		throws UnsupportedEncodingException {
    	// Sixteen random bytes Base64-encode to 24 characters ending in "==".
    	SecureRandom secureRandom = new SecureRandom();
    	byte[] tokenBytes = new byte[16];
    	secureRandom.nextBytes(tokenBytes);
    	String randomToken = new String(Base64.encode(tokenBytes), UTF8_CHARSET);
    	return randomToken;
    }
    
    // decrypt a String with session key
    private static synchronized String decryptStringWithSessionKey(String encryptedValue) 
    		throws UnsupportedEncodingException, InvalidKeyException, 
    		NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException { 
		byte[] decryptedBytes = decryptWithSessionKey(Base64.decode(encryptedValue));
		return new String(decryptedBytes, UTF8_CHARSET);
    }
    
    /**
     * Removes the key and flag but not the password digest or cachedKey; the next loadSymKey then
     * generates a fresh key.
     */
    public static void clearStoredKey() {
		SharedPreferences.Editor prefsEditor = AppPreferences.getInstance(appContext).getEditor();
		prefsEditor.remove(PREF_KEY_SYM_KEY_ENCRYPTED);
		prefsEditor.remove(PREF_KEY_SYM_KEY);
		prefsEditor.commit();
    }
        
    private static void storeUnencryptedKey(String oldCustomPassword)
    		throws UnsupportedEncodingException {
    	// Throws unless a password is set and the old password matches, then saves the raw key
    	// Base64-encoded with the flag cleared.
    	unlock(oldCustomPassword);
		byte[] encodeNumByte = Base64.encode(
				loadSymKey(oldCustomPassword).getEncoded());
    	String encodeNumber = new String(encodeNumByte, UTF8_CHARSET);
		SharedPreferences.Editor prefsEditor = AppPreferences.getInstance(appContext).getEditor();
		prefsEditor.putBoolean(PREF_KEY_SYM_KEY_ENCRYPTED, false);
		prefsEditor.putString(PREF_KEY_SYM_KEY, encodeNumber);
		prefsEditor.commit();    	
    }
    
    /**
     * Reads ANDROID_ID through Secmail.appContext rather than the context stored by init, giving
     * "secmail~<id>~360".
     */
    public static String getDeviceSecret() {
        final String androidId = Settings.Secure.getString(
        		Secmail.appContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
        String deviceSecret = "secmail~" + androidId + "~360";
        return deviceSecret;
    }
    
    /**
     * Deterministic: the same password always yields the same 16 bytes (first 16 of its SHA-1
     * digest), which loadSymKey relies on to decrypt the stored key.
     */
    private static SecretKey deriveKeyFromPassword(String password) 
    		throws UnsupportedEncodingException, NoSuchAlgorithmException {
    	byte[] rawPassword = password.getBytes(UTF8_CHARSET);
    	MessageDigest messageDigest = MessageDigest.getInstance(SHA1_ALGORITHM);
    	byte[] digestPassword = Arrays.copyOf(messageDigest.digest(
    			rawPassword), AES_KEY_SIZE_BITS / 8);
    	SecretKey derivedKey = new SecretKeySpec(digestPassword, AES_ALGORITHM);
    	return derivedKey;
    }
    
    private static SecretKey getDefaultKey() 
    		throws NoSuchAlgorithmException {
        final String androidId = Settings.Secure.getString(
        		Secmail.appContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
        // Built without the tildes used in getDeviceSecret; its 16-byte MD5 digest becomes an
        // AES-128 key that stays fixed per device.
        String deviceSecret = "secmail" + androidId + "360";
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] digestDefault = messageDigest.digest(deviceSecret.getBytes());
        SecretKey defaultKey = new SecretKeySpec(digestDefault, AES_ALGORITHM);
        return defaultKey;    	
    }
    
    @SneakyThrows
    private static SecretKey loadSymKey(String customPassword) {
    	checkInitialized();
    		AppPreferences prefs = AppPreferences.getInstance(appContext);
    		// "0" marks a missing key and triggers generation below.
    		String encodeNum = prefs.getString(PREF_KEY_SYM_KEY, "0");
    		SecretKey secretKeyStore = null;
    		
    		// key does not exist yet: generate one and store it unencrypted
    		if(encodeNum.equals("0")) {
    			SharedPreferences.Editor prefsEditor = prefs.getEditor();
    	    	KeyGenerator kgen = KeyGenerator.getInstance(AES_ALGORITHM);
    	    	kgen.init(AES_KEY_SIZE_BITS, new SecureRandom());
    	    	secretKeyStore = kgen.generateKey();
    			byte[] encodeNumByte = Base64.encode(secretKeyStore.getEncoded());
    	    	encodeNum = new String(encodeNumByte, UTF8_CHARSET);
    			prefsEditor.putString(PREF_KEY_SYM_KEY, encodeNum);
    			prefsEditor.putBoolean(PREF_KEY_SYM_KEY_ENCRYPTED, false);
    			prefsEditor.commit();    	    	
    		}
    		
    		// Re-read after the generation step, which may have just written false.
    		boolean encrypted = prefs.getBoolean(PREF_KEY_SYM_KEY_ENCRYPTED, false);
    		if(encrypted == false) {
    			// A freshly generated key is returned directly instead of being decoded again.
    			if(secretKeyStore != null) {
    				return secretKeyStore;
    			}
    			
    			byte[] bytes = Base64.decode(encodeNum.getBytes(UTF8_CHARSET));
    			SecretKey curKey = new SecretKeySpec(bytes, AES_ALGORITHM);
    			secretKeyStore = curKey;
    			return secretKeyStore;    			
    		} else {
    			// Without a password the stored ciphertext cannot be decrypted, so this is
    			// rejected up front.
    			if(encrypted && customPassword == null) {
    		    	throw new Exception("symmetric key is encrypted, password should not be null");
    			}
    			SecretKey derivedKey = deriveKeyFromPassword(customPassword);
    			byte[] bytes = Base64.decode(encodeNum.getBytes(UTF8_CHARSET));
    	    	Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5_TRANSFORMATION);
    	    	cipher.init(Cipher.DECRYPT_MODE, derivedKey);
    	    	// A wrong password usually fails padding here and is rethrown through
    	    	// SneakyThrows; unlock normally screens it out first by digest.
    	    	byte[] symKeyBytes = cipher.doFinal(bytes);
    			SecretKey curKey = new SecretKeySpec(symKeyBytes, AES_ALGORITHM);
    			secretKeyStore = curKey;
    			return secretKeyStore;    	    			
    		}
    }
	
    
    @SneakyThrows
    private static SecretKey getSessionKey() {
    	SecretKey curKey = null;
	    	if(cachedKey == null) {
	    		if(isSymKeyEncrypted() == true) {
	    			throw new Exception("password unverified");
	    		}
	    		
	    		curKey = loadSymKey(null);
	    		cachedKey = curKey;
	    	}
	    	
	    	return cachedKey;
    }
    
    @SneakyThrows
    private static void checkInitialized(){
    	if(appContext == null){
    		throw new Exception("Class 'LocalSecurity' need init");
    	}
    }
    

}
