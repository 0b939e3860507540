/*
 * Downloads a URL's body as bytes with the shared application HttpClient. It returns null for a
 * non-200 status or a failed request.
 */
package com.telnevan.newsclient.util;

import android.content.Context;

import com.telnevan.newsclient.app.NewsApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 下载网络资源（图片等）
 */
public class Net {

	/** 失败返回 null */
	public byte[] downloadResource(Context context, String url) throws Exception {
		// An invalid URL makes the HttpGet constructor throw here, outside the try, so that case
		// reaches the caller as an exception instead of null.
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = NewsApplication.httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return EntityUtils.toByteArray(response.getEntity());
			// Consuming the unused entity returns the connection to the pool.
			if (response.getEntity() != null)
				response.getEntity().consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
			get.abort();
		}
		return null;
	}
}
