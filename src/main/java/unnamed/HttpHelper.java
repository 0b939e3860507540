/*
 * Wraps HttpFetcher.fetchString and turns a null result into an exception that names the URL.
 */
package unnamed;

/**
 * 简单的 GET，返回响应内容。
 */
public final class HttpHelper {
	public static String get(String url) throws Exception {
		String body = HttpFetcher.fetchString(url, 10000, 1);
		if (body == null)
			throw new Exception("request failed: " + url);
		return body;
	}
}
