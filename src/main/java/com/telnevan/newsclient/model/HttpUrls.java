/*
 * Builds the request URLs for the news API. Every endpoint except the share page sits under APP,
 * which is HOST plus "app/". Each builder only joins its arguments into a query string, with no
 * encoding or range checks.
 */
package com.telnevan.newsclient.model;

/**
 * 新闻接口地址
 */
public class HttpUrls {
	public static final String HOST = "http://m.newsportal.example/";
	public static final String APP = HOST + "app/";

	/** 最新栏目的焦点图(3条) */
	public static final String NEWSHELPER_TOPPIC = APP + "newstoppic.aspx";

	/** 栏目新闻列表, minId>0 取该id之前的一页, maxId为本地最大id */
	public static String getNewsList(int tid, int minId, int maxId) {
		// For example, tid 3 with minId 0 and maxId 0 gives the query
		// tid=3&minId=0&maxId=0&ver=2.2.
		return APP + "newslist.aspx?tid=" + tid + "&minId=" + minId + "&maxId=" + maxId + "&ver=2.2";
	}

	/** 图片新闻列表 */
	public static String getNewsPic(int minId, int maxId) {
		return APP + "newspics.aspx?minId=" + minId + "&maxId=" + maxId;
	}

	/** 评测列表 */
	public static String getNewsHD(int minId, int maxId) {
		return APP + "Newslist.aspx?hd=1&minId=" + minId + "&maxId=" + maxId + "&ver=2.2";
	}

	/** 栏目焦点图 t=168..171 */
	public static String getNewsTopPic(int t) {
		// t is appended as given; values outside the documented range are not rejected.
		return NEWSHELPER_TOPPIC + "?t=" + t;
	}

	/** 新闻详细 */
	public static String getNewsDetailUrl(int id) {
		return APP + "newsdetail.aspx?id=" + id + "&ver=1.1";
	}

	/** 离线下载: 栏目最新20条(含内容) */
	public static String getNewsListDownloadUrl(int tid) {
		// This is the newest-page form of getNewsList, with minId and maxId both fixed at 0, plus
		// offline=1.
		return APP + "newslist.aspx?tid=" + tid + "&minId=0&maxId=0&ver=2.2&offline=1";
	}

	/** 最新评论 */
	public static String getNewsCommentsNew(int newsId, int page) {
		return APP + "comments.aspx?tid=" + newsId + "&page=" + page;
	}

	/** 热门评论, hot为最小支持数 */
	public static String getCommentsHot(int newsId, int hot) {
		return APP + "comments.aspx?tid=" + newsId + "&hot=" + hot;
	}

	/** 今日(1)/一周(7)热门评论 */
	public static String getMaxCommentsHot(int day) {
		return APP + "HotComments.aspx?day=" + day;
	}

	/** 下一页评论(rid小于minrid) */
	public static String getNextComments(String tid, String minrid) {
		// The ids are strings here and are inserted without escaping, unlike the int-based
		// builders above.
		return APP + "comments.aspx?tid=" + tid + "&minrid=" + minrid;
	}

	/** 分享用的网页地址 */
	public static String getNewsShareUrl(String newsId) {
		// Built on HOST, not APP, so the share page lies outside the app/ path.
		return HOST + "view.aspx?id=" + newsId;
	}
}
