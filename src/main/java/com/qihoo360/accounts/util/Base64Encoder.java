package com.qihoo360.accounts.util;

import android.util.Base64;

/**
 * Base64 encoder over android.util.Base64; options are its flags (3 = NO_PADDING | NO_WRAP).
 */
final class Base64Encoder extends Base64Coder {
	public final boolean doPadding;
	public final boolean breakLines;
	public final boolean crlfNewline;
	private final int options;

	public Base64Encoder(int options) {
		this.options = options;
		doPadding = (options & Base64.NO_PADDING) == 0;
		breakLines = (options & Base64.NO_WRAP) == 0;
		crlfNewline = (options & Base64.CRLF) != 0;
	}

	@Override
	public boolean process(byte[] input, int offset, int length) {
		byte[] encoded = Base64.encode(input, offset, length, options);
		if (output == null || output.length < encoded.length) {
			output = encoded;
		} else {
			System.arraycopy(encoded, 0, output, 0, encoded.length);
		}
		outputPos = encoded.length;
		return true;
	}

	@Override
	public int maxOutputSize(int length) {
		return (length + 2) / 3 * 4 + (breakLines ? (length / 57 + 1) * 2 : 0);
	}
}
