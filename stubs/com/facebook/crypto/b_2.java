package com.facebook.crypto;

import com.facebook.crypto.b.e;
import com.facebook.crypto.d.c;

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
 * Stand-in for Conceal's crypto object (com.facebook.crypto, under the names LocalSecurity calls): Conceal's
 * native library does not load on the JVM. Streams are AES-GCM over JCA with the key chain's key; the entity
 * name is the associated data and the stream starts with the 12-byte IV, so a wrong entity or a changed byte
 * fails on reading.
 */
public class b_2 {
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final e keyChain;
	private final c library;

	public b_2(e keyChain, c library) {
		this.keyChain = keyChain;
		this.library = library;
	}

	/** Whether the crypto can be used. */
	public boolean a() {
		return library.load();
	}

	/** Decrypting stream over a stream written by {@link #a(OutputStream, c_2)}. */
	public InputStream a(InputStream in, c_2 entity) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new DataInputStream(in).readFully(iv);
		return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv, entity));
	}

	/** Encrypting stream: writes the IV, then the ciphertext and its tag when closed. */
	public OutputStream a(OutputStream out, c_2 entity) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		out.write(iv);
		return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv, entity));
	}

	private Cipher cipher(int mode, byte[] iv, c_2 entity) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(c.TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyChain.getKey(), "AES"), new GCMParameterSpec(TAG_BITS, iv));
		cipher.updateAAD(entity.getBytes());
		return cipher;
	}
}
