/*
 * String helpers: an emptiness check, full-width to half-width conversion, punctuation cleanup for
 * titles, and HTML entity decoding. The three converters return "" for null.
 */
package com.telnevan.newsclient.util;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		if (input == null)
			return "";
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space 12288 becomes a plain space. Full-width characters 65281 to
			// 65374 shift down by 65248, e.g. 65281 '！' becomes 33 '!'.
			if (c[i] == 12288)
				c[i] = ' ';
			else if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/** 替换中文标点，去掉特殊字符，避免TextView排版断行混乱 */
	public static String stringFilter(String str) {
		if (str == null)
			return "";
		str = str.replace("【", "[").replace("】", "]").replace("！", "!").replace("：", ":");
		return str.replaceAll("[『』]", "").trim();
	}

	/** 还原标题中的HTML实体 */
	public static String stringQuot(String str) {
		if (str == null)
			return "";
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return str.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
	}
}
