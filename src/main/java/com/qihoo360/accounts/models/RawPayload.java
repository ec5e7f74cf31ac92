/*
 * Mutable holder of a byte array and its content type string, both public and unchecked.
 */
package com.qihoo360.accounts.models;

public final class RawPayload {

	public byte[] data;
	public String contentType;
}
