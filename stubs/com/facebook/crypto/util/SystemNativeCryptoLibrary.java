package com.facebook.crypto.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Stand-in for Conceal's native library loader (com.facebook.crypto.util):
 * there is no native library here; the cipher comes from JCA, so loading means finding it there.
 */
public class SystemNativeCryptoLibrary {
	public static final String TRANSFORMATION = "AES/GCM/NoPadding";

	public boolean load() {
		try {
			Cipher.getInstance(TRANSFORMATION);
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
