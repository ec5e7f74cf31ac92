/*
 * Base for base-64 coders: process fills output and advances outputPos.
 */
package com.qihoo360.accounts.util;

abstract class Base64Coder {
	public int outputPos;
	public byte[] output;

	public abstract boolean process(byte[] input, int offset,
			int length);

	public abstract int maxOutputSize(int length);
}
