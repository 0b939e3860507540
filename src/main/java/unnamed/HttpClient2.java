/*
 * Fetches recommendation JSON, optionally saving it as a cache file, and reads such files back.
 * Every fetch or parse failure comes back as null.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

/**
 * 取推荐数据的 JSON（在工作线程中调用），失败时返回 null。
 */
public final class HttpClient2 {
	private static final int TIMEOUT = 10000;
	/**
	 * Passed to HttpFetcher with the timeout value on every request.
	 */
	private static final int ATTEMPTS = 2;

	public HttpClient2(Context context) {
	}

	/** 读本地缓存的 JSON 文件 */
	public static JSONObject readCache(File file) {
		return FileJsonUtil.readJsonFile(file);
	}

	/** 取 JSON 并保存到 dir/cacheName.json */
	public final JSONObject fetchAndSave(Context ctx, String url, String dir, String cacheName) {
		JSONObject json = get(url);
		if (json != null) {
			File folder = new File(dir);
			// mkdirs creates missing parents; a folder that already exists is fine.
			folder.mkdirs();
			// The cache file is cacheName plus ".json", so "x" becomes x.json inside dir.
			FileJsonUtil.writeJsonFile(json, new File(folder, cacheName + ".json"));
		}
		return json;
	}

	/**
	 * 取一页列表数据。页号已在 url 中，offset/page/type 只是调用方的分页记录，不随请求发送。
	 */
	public final JSONObject request(Context ctx, String url, String dir, int offset, int page, int type) {
		return get(url);
	}

	private static JSONObject get(String url) {
		String body = HttpFetcher.fetchString(url, TIMEOUT, ATTEMPTS);
		if (body == null)
			return null;
		try {
			// A body that is not a JSON object also gives null, so callers cannot tell a parse
			// failure from a network failure.
			return new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}
}
