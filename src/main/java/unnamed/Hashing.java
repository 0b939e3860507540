/*
 * MD5 of the UTF-8 text as 32 lowercase hex characters (an empty string if hashing throws), and
 * the first dotted-quad-shaped run in a text.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MD5 签名与从文本中取出 IP。
 */
public final class Hashing {
	private static final Pattern IP = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

	/** 小写十六进制的 MD5 */
	public static String digest(String text) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 文本中的第一个 IPv4 地址，没有则为 null */
	public static String extractIp(String text) {
		Matcher m = IP.matcher(text);
		return m.find() ? m.group() : null;
	}
}
