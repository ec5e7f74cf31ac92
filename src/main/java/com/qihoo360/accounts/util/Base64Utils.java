/*
 * Wraps Base64Encoder and Base64Decoder. Each entry point sizes an output buffer, runs one process
 * call over the whole input, and returns the bytes or an ASCII string. Decoding allocates an upper
 * bound and trims it to outputPos, while encoding computes the exact length in advance. Only
 * encodeToString and decode are public, and both pass the fixed options value 3.
 */
package com.qihoo360.accounts.util;

import java.io.UnsupportedEncodingException;

public class Base64Utils {
	private Base64Utils() {
	}

	public static final int OPTION_NONE = 0;
	public static final int OPTION_ENCODE = 1;
	public static final int OPTION_GZIP = 2;
	public static final int OPTION_4 = 4;
	public static final int OPTION_8 = 8;
	public static final int OPTION_16 = 16;

	public static String encodeToString(byte[] input) {
		try {
			// US-ASCII covers every base-64 character, and every Java platform must provide it,
			// hence the AssertionError.
			return new String(encodeBytesRange(input, 0, input.length,
					3), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private static String encodeToStringRange(byte[] input, int offset,
			int length, int options) {
		try {
			return new String(
					encodeBytesRange(input, offset, length, options),
					"US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	public static byte[] decode(String str) {
		byte[] bytes = str.getBytes();
		int len = bytes.length;
		// The string's bytes come from the default charset. Four characters decode to at most
		// three bytes, so "QUJD" gets a 3-byte buffer; when fewer bytes are written, the copy
		// below trims the result to outputPos.
		Base64Decoder decoder = new Base64Decoder(3,
				new byte[len * 3 / 4]);
		if (!decoder.process(bytes, 0, len)) {
			throw new IllegalArgumentException("bad base-64");
		}
		byte[] output;
		if (decoder.outputPos == decoder.output.length) {
			output = decoder.output;
		} else {
			output = new byte[decoder.outputPos];
			System.arraycopy(decoder.output, 0, output, 0, decoder.outputPos);
		}
		return output;
	}

	private static byte[] decodeWithOptions(byte[] input, int options) {
		int len = input.length;
		Base64Decoder decoder = new Base64Decoder(options,
				new byte[len * 3 / 4]);
		if (!decoder.process(input, 0, len)) {
			throw new IllegalArgumentException("bad base-64");
		}
		byte[] output;
		if (decoder.outputPos == decoder.output.length) {
			output = decoder.output;
		} else {
			output = new byte[decoder.outputPos];
			System.arraycopy(decoder.output, 0, output, 0, decoder.outputPos);
		}
		return output;
	}

	private static byte[] decodeRange(byte[] input, int len, int options) {
		Base64Decoder decoder = new Base64Decoder(options,
				new byte[len * 3 / 4]);
		if (!decoder.process(input, 0, len)) {
			throw new IllegalArgumentException("bad base-64");
		}
		byte[] output;
		if (decoder.outputPos == decoder.output.length) {
			output = decoder.output;
		} else {
			output = new byte[decoder.outputPos];
			System.arraycopy(decoder.output, 0, output, 0, decoder.outputPos);
		}
		return output;
	}

	private static byte[] encodeBytes(byte[] input, int options) {
		return encodeBytesRange(input, 0, input.length, options);
	}

	private static byte[] encodeBytesRange(byte[] input, int offset,
			int length, int options) {
		Base64Encoder encoder = new Base64Encoder(options);
		// Each full 3-byte group makes 4 characters. For 10 bytes, 10 / 3 * 4 = 12, and the
		// leftover byte adds 4 with padding (16) or 2 without (14).
		int output_len = length / 3 * 4;
		if (encoder.doPadding) {
			if (length % 3 > 0) {
				output_len += 4;
			}
		} else {
			switch (length % 3) {
			case 1:
				output_len += 2;
				break;
			case 2:
				output_len += 3;
			}
		}
		if ((encoder.breakLines) && (length > 0)) {
			// One separator for every 57 input bytes (76 output characters), rounded up: 100 bytes
			// gives 1 + 99 / 57 = 2 lines, so 2 or 4 extra bytes depending on crlfNewline.
			int lines = 1 + (length - 1) / 57;
			int separator_len = encoder.crlfNewline ? 2 : 1;
			output_len += lines * separator_len;
		}
		encoder.output = new byte[output_len];
		encoder.process(input, offset, length);
		assert (encoder.outputPos == output_len);
		return encoder.output;
	}
}
