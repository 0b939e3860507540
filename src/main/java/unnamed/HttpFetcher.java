/*
 * Performs a blocking HTTP GET and returns the response body as a String, or null on failure. One
 * static method sets up the connection, reads the body when the status is accepted, releases
 * resources, and calls itself with one fewer attempt whenever no body was obtained.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpFetcher {
	/**
	 * Net 失败返回 null
	 * ok 返回内容
	 * @param url String
	 * @param timeout int
	 * @param maxAttempt int
	 * @return String
	 */
	public static String fetchString(String url, int timeout, int maxAttempt) {
		// Stays null after any exception, rejected status or empty body, which is what triggers
		// the retry below.
		String retV = null;

		// This check also ends the recursion: with maxAttempt 3 at most three requests are made,
		// and the call with 0 returns null.
		if (url != null && timeout > 0 && maxAttempt > 0) {

			HttpURLConnection con = null;
			BufferedReader reader = null;

			try {
				con = (HttpURLConnection) new URL(url).openConnection();
				// Both timeouts are in milliseconds.
				con.setConnectTimeout(timeout);
				con.setReadTimeout(timeout);
				con.setRequestMethod("GET");
				con.setRequestProperty("Charset", "utf8");
				con.setUseCaches(false);
				con.setDoInput(true);
				con.setDoOutput(false);
				con.connect();

				final int status = con.getResponseCode();
				// Only statuses 200 through 207 are read; any other status leaves the result null.
				if (status < HttpURLConnection.HTTP_OK || status > 207) {

					reader = null;

				} else {

					StringBuilder builder = new StringBuilder();
					final char[] buffer = new char[1024];
					int byteRead = -1;

					// Decodes with the platform default charset, because no charset is passed to
					// the reader.
					reader = new BufferedReader(new InputStreamReader(con
							.getInputStream()));

					while ((byteRead = reader.read(buffer)) >= 0) {
						if (byteRead > 0) {
							builder.append(buffer, 0, byteRead);
						}
					}

					// An empty body counts as a failure and is retried.
					if (builder.length() > 0) {
						retV = builder.toString();
					}
				}

			} catch (final Exception e) {
			} finally {
				if (con != null) {
					try {
						con.disconnect();
					} catch (final Exception e) {
					}
				}
				if (reader != null) {
					try {
						reader.close();
						reader = null;
					} catch (final Exception e) {
					}
				}
			}

			// 失败时重试,直到次数用完
			if (retV == null) {
				retV = fetchString(url, timeout, --maxAttempt);
			}
		}

		return retV;
	}
}
