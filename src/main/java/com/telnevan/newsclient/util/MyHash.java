/*
 * Builds a hex key usable as a file name by joining String.hashCode in hex with a 64-bit hash that
 * XORs each char in and then multiplies, wrapping on overflow; null is hashed as "".
 */
package com.telnevan.newsclient.util;

/**
 * 字符串的混合hash，可作文件名
 */
public class MyHash {

	public static String mixHashStr(String s) {
		if (s == null)
			s = "";
		long fnv = 0xcbf29ce484222325L;
		for (int i = 0; i < s.length(); i++) {
			fnv ^= s.charAt(i);
			fnv *= 0x100000001b3L;
		}
		return Integer.toHexString(s.hashCode()) + Long.toHexString(fnv);
	}
}
