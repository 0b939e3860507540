/*
 * Turns a JSON array of news objects into News beans, giving each field a default when its key is
 * missing or null. The result is null when the text is not an array or cannot be parsed.
 */
package com.telnevan.newsclient.util;

import com.telnevan.newsclient.model.News;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析新闻JSON数组（列表、图集、评测、头图、详细、搜索、收藏共用）
 */
public class JsonUtils {

	/** 无数据或格式错误时返回 null */
	public List<News> parseNewsFromJSON(String json) {
		if (json == null || !json.trim().startsWith("["))
			return null;
		try {
			JSONArray array = new JSONArray(json.trim());
			List<News> list = new ArrayList<News>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// Elements that are not objects are skipped, so the list can be shorter than the
				// array.
				if (o == null)
					continue;
				News n = new News();
				n.setId(o.optInt("id", 0));
				n.setTitle(str(o, "title", ""));
				n.setPostdate(str(o, "postdate", ""));
				n.setIcon(str(o, "icon", ""));
				n.setDesc(str(o, "desc", ""));
				n.setEditor(str(o, "editor", ""));
				n.setReviewcount(o.optInt("reviewcount", 0));
				n.setContent(str(o, "content", ""));
				n.setSmallimgsrc(str(o, "smallimgsrc", ""));
				n.setBigimgsrc(str(o, "bigimgsrc", ""));
				n.setImgcount(o.optInt("imgcount", 0));
				n.setStress(str(o, "stress", "0"));
				n.setIsdel(bool(o, "isdel", "False"));
				n.setIspass(bool(o, "ispass", "True"));
				list.add(n);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String str(JSONObject o, String key, String def) {
		// The isNull check is needed because optString turns a JSON null into the text "null"
		// instead of the default.
		return o.isNull(key) ? def : o.optString(key, def);
	}

	/** 统一为 .NET 的 "True"/"False" */
	private static String bool(JSONObject o, String key, String def) {
		if (o.isNull(key))
			return def;
		String v = o.optString(key).trim();
		// Example: true, "TRUE" or 1 give "True"; false, 0 or "yes" give "False".
		return "true".equalsIgnoreCase(v) || "1".equals(v) ? "True" : "False";
	}
}
