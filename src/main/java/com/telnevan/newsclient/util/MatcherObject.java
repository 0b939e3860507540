/*
 * Two string checks: whether a button label equals either loading string resource, and whether a
 * string consists only of ASCII digits.
 */
package com.telnevan.newsclient.util;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;

import java.util.regex.Pattern;

/**
 * 字符串匹配
 */
public class MatcherObject {
	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");

	/** “更多”按钮的文字是否为加载中（正在加载时不再重复加载） */
	public static boolean MatcherStringChar(String text) {
		if (text == null)
			return false;
		return text.equals(NewsApplication.context.getString(R.string.loading))
				|| text.equals(NewsApplication.context.getString(R.string.loading10));
	}

	/** 是否全为数字 */
	public static boolean isNumeric1(String str) {
		// At least one digit is required, so "" and "12a" both give false.
		return str != null && NUMERIC.matcher(str).matches();
	}
}
