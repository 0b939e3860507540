/*
 * Hashes the UTF-8 bytes of a string to 32 lowercase hex digits. Null input and any failure also
 * yield "".
 */
package com.telnevan.newsclient.util;

import java.security.MessageDigest;

/**
 * MD5（32位小写），空串返回空串
 */
public class MD5Util {

	public static String getMD5String(String s) {
		if (s == null || s.length() == 0)
			return "";
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte x : b)
				sb.append(Integer.toHexString((x & 0xff) | 0x100).substring(1));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
