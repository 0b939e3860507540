/*
 * Downloads article images on a background thread, using each URL's last path segment as the
 * WebImgFiles cache name. For every image already cached or newly saved, it calls the page's
 * setLocalImg with the original and the local file address.
 */
package com.telnevan.newsclient.util;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

/**
 * 下载正文图片到本地缓存，每张下好后通知页面 setLocalImg(原地址, 本地地址)
 */
public class DownloadWebImg extends AsyncTask<String, String, Void> {
	private WebView webView;
	private Context context;
	private WebImgFiles webImgFiles;

	public DownloadWebImg(WebView webView, Context context) {
		this.webView = webView;
		this.context = context;
		webImgFiles = new WebImgFiles(context);
	}

	@Override
	protected Void doInBackground(String... urls) {
		Net net = new Net();
		for (String src : urls) {
			if (src == null || isCancelled())
				continue;
			try {
				String fileName = src.substring(src.lastIndexOf("/") + 1);
				if (!webImgFiles.compare(fileName)) {
					byte[] data = net.downloadResource(context, src);
					// A failed download is skipped, so the page keeps the remote address for that
					// image.
					if (data == null)
						continue;
					webImgFiles.saveImage(fileName, data);
				}
				publishProgress(src, "file://" + webImgFiles.ImagePath(fileName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Runs on the UI thread; single quotes are escaped so both addresses fit inside the quoted
		// JavaScript arguments.
		webView.loadUrl("javascript:setLocalImg('" + values[0].replace("'", "\\'") + "','"
				+ values[1].replace("'", "\\'") + "')");
	}
}
