/*
 * Percent-encodes a string in the manner of JavaScript escape(); null gives "".
 */
package com.telnevan.newsclient.util;

/**
 * 与 JavaScript escape() 相同的编码
 */
public class EscapeUnescape {
	private static final String SAFE = "@*_+-./";

	public static String escape(String src) {
		if (src == null)
			return "";
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// ASCII letters, digits and the SAFE characters pass through. Other chars below 256
			// become two hex digits, e.g. a tab gives "%09", and higher chars become %u with four,
			// e.g. 中 gives "%u4E2D".
			if (Character.isLetterOrDigit(c) && c < 128 || SAFE.indexOf(c) >= 0)
				sb.append(c);
			else if (c < 256)
				sb.append(c < 16 ? "%0" : "%").append(Integer.toHexString(c).toUpperCase());
			else
				sb.append("%u").append(String.format("%04X", (int) c));
		}
		return sb.toString();
	}
}
