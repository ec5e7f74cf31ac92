package com.qihoo360.accounts.util;

import android.util.Base64;

/**
 * Base64 decoder over android.util.Base64 that writes into the given output array.
 */
final class Base64Decoder extends Base64Coder {
	private final int options;

	public Base64Decoder(int options, byte[] output) {
		this.options = options;
		this.output = output;
	}

	@Override
	public boolean process(byte[] input, int offset, int length) {
		byte[] decoded;
		try {
			decoded = Base64.decode(input, offset, length, options);
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (output == null || output.length < decoded.length) {
			output = decoded;
		} else {
			System.arraycopy(decoded, 0, output, 0, decoded.length);
		}
		outputPos = decoded.length;
		return true;
	}

	@Override
	public int maxOutputSize(int length) {
		return length * 3 / 4 + 10;
	}
}
