/*
 * Turns an app's signing certificates into fingerprints. Each signature is parsed as an X.509
 * certificate, and the MD5 of its encoded public key is written as uppercase hex.
 * getSignatureKeysForUid first checks that the named package belongs to the given uid, while
 * getSignatureKeys looks the package up directly. Both read package info through PackageQueries,
 * and on any failure they log it and return null.
 */
package com.qihoo360.accounts.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CertUtils {
    private static final String LOG_TAG = "ACCOUNT.CertUtils";
    
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'
    };

    /**
     * Writes the high nibble first, then the low one: byte 0x3A gives "3A", and the result is
     * always twice the byte count in length.
     */
    private static final String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }
    
    /**
     * An MD5 digest is 16 bytes, so the result is always 32 uppercase hex characters.
     */
    private static final String md5Hex(byte[] buffer) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(buffer);
        byte[] md5Digest = md5.digest();
        StringBuilder sb = new StringBuilder(md5Digest.length * 2);
        for (int i = 0; i < md5Digest.length; i++) {
            sb.append(HEX_DIGITS[(md5Digest[i] & 0xf0) >> 4]);
            sb.append(HEX_DIGITS[md5Digest[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Returns null when the uid has no packages, when packageName is empty or not among them, or
     * on any error.
     */
    private static String[] getSignatureKeysForUid(Context context, int uid, String packageName) {
    	try {
	        final PackageManager pm = context.getPackageManager();
	        String[] pkgForUid = pm.getPackagesForUid(uid);
	        if (pkgForUid != null) {
	            int len = pkgForUid.length;
	            int i = 0;
                boolean rightPackage = false;
	            for (; i < len; i++) {
	            	// The match ignores case. A null packageName ends in null, either by throwing
	            	// here into the catch or through the empty check below.
	            	if (packageName.equalsIgnoreCase(pkgForUid[i])) {
	            	    rightPackage = true;
	            		break;
	            	}
                }
	            if (TextUtils.isEmpty(packageName) || !rightPackage) {
	            	return null;
	            }
	            PackageInfo pi = PackageQueries.getPackageInfo(pm, packageName, PackageManager.GET_SIGNATURES);
	            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
	            // One key per signature, in the order the package manager reports them, so an app
	            // signed with two certificates gives two keys.
	            String[] keys = new String[pi.signatures.length];
	            for (i = 0; i < pi.signatures.length; i++) {
	                byte[] sig = pi.signatures[i].toByteArray();
	                X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(sig));
	                // Hashes the encoded public key rather than the whole certificate, so
	                // certificates that reuse one key give the same fingerprint.
	                keys[i] = md5Hex(cert.getPublicKey().getEncoded());
		            if (LogConfig.DEBUG_ENABLED) {
		                Log.d(LOG_TAG, packageName+", key="+keys[i]);
		            }
	            }
	            return keys;
	        }
	    } catch (Throwable th) {
	        if (LogConfig.ERROR_ENABLED) {
	            Log.e(LOG_TAG, th.getMessage(), th);
	        }
	    }
	    return null;
    }

    /**
     * Same derivation without the uid check; an unknown package raises NameNotFoundException,
     * which is caught and logged, and the method returns null.
     */
    private static String[] getSignatureKeys(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = PackageQueries.getPackageInfo(pm, pkgName, PackageManager.GET_SIGNATURES);
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String[] keys = new String[pi.signatures.length];
            for (int i = 0; i < pi.signatures.length; i++) {
                byte[] sig = pi.signatures[i].toByteArray();
                X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(sig));
                keys[i] = md5Hex(cert.getPublicKey().getEncoded());
	            if (LogConfig.DEBUG_ENABLED) {
	                Log.d(LOG_TAG, pkgName+", key="+keys[i]);
	            }
            }
            return keys;
        } catch (Throwable th) {
            if (LogConfig.ERROR_ENABLED) {
                Log.e(LOG_TAG, th.getMessage(), th);
            }
        }
        return null;
    }
}
