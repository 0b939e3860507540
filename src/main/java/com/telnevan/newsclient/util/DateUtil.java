/*
 * Turns post timestamps into display strings. parse tries four patterns in turn, and getShortTime
 * and parseDate fall back to the raw text when none matches.
 */
package com.telnevan.newsclient.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.DateFormatter;

/**
 * 日期格式化（postdate 形如 yyyy-MM-dd HH:mm:ss）
 */
public class DateUtil {

	public static String formatDateToYearMonthDay(Date date) {
		return DateFormatter.formatDate(date.getTime(), "yyyy-MM-dd");
	}

	/** 列表中的短时间：刚刚、N分钟前、N小时前，更早为 MM-dd */
	public static String getShortTime(String postdate) {
		Date d = parse(postdate);
		if (d == null)
			return postdate == null ? "" : postdate;
		// Counts whole minutes since the post; a future time gives a negative count and so shows
		// "刚刚". Example: 90 minutes gives 90, which lands in the hour branch as 90 / 60 = 1,
		// "1小时前".
		long diff = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (diff < 1)
			return "刚刚";
		if (diff < 60)
			return diff + "分钟前";
		if (diff < 24 * 60)
			return diff / 60 + "小时前";
		return DateFormatter.formatDate(d.getTime(), "MM-dd");
	}

	/** 日期 yyyy-MM-dd */
	public static String parseDate(String postdate) {
		Date d = parse(postdate);
		if (d == null)
			return postdate == null ? "" : postdate;
		return DateFormatter.formatDate(d.getTime(), "yyyy-MM-dd");
	}

	private static Date parse(String s) {
		if (s == null)
			return null;
		// Order matters: the date-only pattern would also accept a full timestamp and drop its
		// time of day, so the longer patterns are tried first.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p).parse(s.trim());
			} catch (Exception e) {
			}
		}
		return null;
	}
}
