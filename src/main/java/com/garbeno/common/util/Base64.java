package com.garbeno.common.util;

/**
 * Base64 with the standard alphabet, '=' padding and no line breaks.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @throws IllegalArgumentException when the text is not Base64
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}

	public static int getBase64EncodedStringLength(int nBytes) {
		return (nBytes + 2) / 3 * 4;
	}
}
