package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Conceal's entity (com.facebook.crypto, under the name LocalSecurity calls): the name that
 * binds a stream to what it holds.
 */
public class c_2 {
	private final String name;

	public c_2(String name) {
		this.name = name;
	}

	byte[] getBytes() {
		return name.getBytes(StandardCharsets.UTF_8);
	}
}
