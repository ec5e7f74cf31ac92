package com.facebook.crypto;

import com.facebook.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Conceal's crypto object (com.facebook.crypto): Conceal's native library does not load on
 * the JVM. Streams are AES-GCM over JCA with the key chain's key; the entity name is the associated data
 * and the stream starts with the 12-byte IV, so a wrong entity or a changed byte fails on reading.
 */
public class Crypto {
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final SharedPrefsBackedKeyChain keyChain;
	private final SystemNativeCryptoLibrary library;

	public Crypto(SharedPrefsBackedKeyChain keyChain, SystemNativeCryptoLibrary library) {
		this.keyChain = keyChain;
		this.library = library;
	}

	/** Whether the crypto can be used. */
	public boolean isAvailable() {
		return library.load();
	}

	/** Decrypting stream over a stream written by {@link #getCipherOutputStream(OutputStream, Entity)}. */
	public InputStream getCipherInputStream(InputStream in, Entity entity) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new DataInputStream(in).readFully(iv);
		return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv, entity));
	}

	/** Encrypting stream: writes the IV, then the ciphertext and its tag when closed. */
	public OutputStream getCipherOutputStream(OutputStream out, Entity entity) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		out.write(iv);
		return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv, entity));
	}

	private Cipher cipher(int mode, byte[] iv, Entity entity) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(SystemNativeCryptoLibrary.TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyChain.getCipherKey(), "AES"), new GCMParameterSpec(TAG_BITS, iv));
		cipher.updateAAD(entity.getBytes());
		return cipher;
	}
}
