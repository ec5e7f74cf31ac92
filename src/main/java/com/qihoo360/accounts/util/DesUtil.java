/*
 * DES in CBC mode with PKCS5 padding over strings, with base-64 text as the ciphertext form.
 * encrypt and decrypt are inverses for the same key: encrypt takes the string's bytes, encrypts
 * them and base-64 encodes the result, and decrypt undoes these steps in reverse order. Errors
 * never escape; each method logs and returns the empty string, which callers must treat as
 * failure.
 */
package com.qihoo360.accounts.util;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesUtil {
    private static final String LOG_TAG = "ACCOUNT.DesUtil";
    
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    // The key bytes also serve as the IV (its first eight bytes, the DES block size, as for the key).
    public static String encrypt(String source, String secretKey) {
        String encrypt = "";
        // Null or empty input returns "" without touching the cipher.
        if (source != null && !source.equals("")) {
            try {
                // Only the first eight bytes of secretKey are read; a key shorter than eight bytes
                // makes these constructors throw, and the result is "".
                IvParameterSpec zeroIv = new IvParameterSpec(secretKey.getBytes(), 0, DESKeySpec.DES_KEY_LEN);
                SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), 0, DESKeySpec.DES_KEY_LEN, "DES");
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
                // getBytes here and new String in decrypt both use the platform default charset,
                // so text survives a round trip only when both sides share that charset.
                byte[] encryptedData = cipher.doFinal(source.getBytes());
                encrypt = Base64Utils.encodeToString(encryptedData);
            } catch (Exception e) {
                if (LogConfig.ERROR_ENABLED) {
                    Log.e(LOG_TAG, e.toString(), e);
                }
            }
        }
        return encrypt;
    }

    public static String decrypt(String source, String secretKey) {
        String decrypt = "";
        if (source != null && !source.equals("")) {
            try {
                // Malformed base-64 makes decode throw IllegalArgumentException; a wrong key
                // usually fails the padding check in doFinal. Either way the result is "".
                byte[] encryptedData = Base64Utils.decode(source);
                IvParameterSpec zeroIv = new IvParameterSpec(secretKey.getBytes(), 0, DESKeySpec.DES_KEY_LEN);
                SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), 0, DESKeySpec.DES_KEY_LEN, "DES");
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
                byte decryptedData[] = cipher.doFinal(encryptedData);
                decrypt = new String(decryptedData);
            } catch (Exception e) {
                if (LogConfig.ERROR_ENABLED) {
                    Log.e(LOG_TAG, e.toString(), e);
                }
            }
        }
        return decrypt;
    }
    
    /**
     * Unlike encrypt, there is no empty-input check: a null source throws inside the try and gives
     * "", while "" encrypts to one full padded block.
     */
    public static String encryptWithDesKeySpec(String source, String secretKey) {
        String encrypt = "";
        try {
            DESKeySpec dks = new DESKeySpec(secretKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(secretKey.getBytes(), 0, DESKeySpec.DES_KEY_LEN);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encryptedData = cipher.doFinal(source.getBytes());
            encrypt = Base64Utils.encodeToString(encryptedData);
        } catch (Exception e) {
            if (LogConfig.ERROR_ENABLED) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        }
        return encrypt;
    }
}
