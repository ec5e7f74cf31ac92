package com.facebook.crypto.d;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Stand-in for Conceal's native library loader (com.facebook.crypto, under the name LocalSecurity calls):
 * there is no native library here; the cipher comes from JCA, so loading means finding it there.
 */
public class c {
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
