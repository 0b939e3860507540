/*
 * Sends a page-view hit for one content ID to a fixed counting URL as a form POST, with the fields
 * cfrom=android and nid, through the shared NewsApplication.httpClient. The server's response body
 * comes back as a string, or an empty string when the status is not 200 or the request throws.
 */
package com.telnevan.newsclient.logic;

import android.content.Context;

import com.telnevan.newsclient.app.NewsApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 统计用户点击次数接口类
 */
public class CountPVHelper {

	/**
	 * 调用提交统计接口（有人点击了某条内容，就上传它的唯一ID）
	 */
	public static String PostVote(Context context, String nid) throws UnsupportedEncodingException {
		String ReturnString = "";
		HttpPost httppost = new HttpPost("http://m.newsportal.example/app/pv.ashx");

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("cfrom", "android"));// 不为空
			nameValuePairs.add(new BasicNameValuePair("nid", nid));// 不为空

			// This is inside the try, so an encoding failure here is caught as an IOException and
			// the method returns the empty string.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = NewsApplication.httpClient.execute(httppost);
			// Only a 200 reply has its body read; any other status leaves ReturnString empty, so
			// callers cannot tell a rejected hit from a network error.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ReturnString = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ReturnString;
	}

}
