package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Conceal's entity (com.facebook.crypto): the name that binds a stream to what it holds.
 */
public class Entity {
	private final String name;

	public Entity(String name) {
		this.name = name;
	}

	byte[] getBytes() {
		return name.getBytes(StandardCharsets.UTF_8);
	}
}
