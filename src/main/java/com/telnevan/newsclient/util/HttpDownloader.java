/*
 * Fetches a URL with the shared application HttpClient. It returns the trimmed UTF-8 body on
 * status 200, or "" for any other status or error.
 */
package com.telnevan.newsclient.util;

import android.content.Context;

import com.telnevan.newsclient.app.NewsApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * GET 文本内容，失败返回 ""
 */
public class HttpDownloader {

	public static String download(Context context, String url) {
		HttpGet get = null;
		try {
			get = new HttpGet(url);
			HttpResponse response = NewsApplication.httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String s = EntityUtils.toString(response.getEntity(), "UTF-8");
				return s == null ? "" : s.trim();
			}
			// Draining the entity of a non-200 response releases its connection back to the pooled
			// manager.
			if (response.getEntity() != null)
				response.getEntity().consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
			// Aborting the request frees its connection after a failure.
			if (get != null)
				get.abort();
		}
		return "";
	}
}
