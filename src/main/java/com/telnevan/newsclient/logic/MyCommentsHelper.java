/*
 * Fetches and resets the signed-in user's comment and reply data by posting form-encoded requests
 * to one comments endpoint and returning the raw response body as a string. The three public
 * methods differ only in the action name and page number they hand to getServiceValue.
 * getServiceValue reads the stored user from UserPreferences, adds credentials when a password is
 * stored, and sends the request through the application-wide NewsApplication.httpClient. It yields
 * an empty string when no user is stored, when the status is not 200, or when a protocol or I/O
 * error is caught.
 */
package com.telnevan.newsclient.logic;

import android.content.Context;
import android.text.TextUtils;

import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.EscapeUnescape;
import com.telnevan.newsclient.util.UserPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 我的评论
 * 
 */
public class MyCommentsHelper {

	/**
	 * 获取未看的评论和回复数
	 * 
	 * @return String
	 * @throws Exception
	 */
	public static String getCommentsReplyNums(Context context) throws Exception {
		String url = "https://m.newsportal.example/app/mycomments.aspx";
		String act = "getcommentsreplynums";
		// No paging is needed for this action, but getServiceValue always adds a page field, so 0
		// is passed.
		return getServiceValue(context, url, act, 0);
	}

	/**
	 * 重置未看的评论和回复数
	 * 
	 * @return String
	 * @throws Exception
	 */
	public static String resetCommentsReplyNums(Context context) throws Exception {
		String url = "https://m.newsportal.example/app/mycomments.aspx";
		String act = "resetcommentsreplynums";
		return getServiceValue(context, url, act, 0);
	}

	/**
	 * 获取我的评论
	 * 
	 * @return String
	 * @throws Exception
	 */
	public static String getMyComments(Context context, int page) throws Exception {
		String url = "https://m.newsportal.example/app/mycomments.aspx";
		String act = "getmycomments";
		// The page number goes into the form unchanged as its decimal string, so page 3 is sent as
		// page=3.
		return getServiceValue(context, url, act, page);
	}

	/**
	 * 调用服务具体方法
	 * 
	 * @param url
	 * @param act
	 * @param page
	 * @return
	 */
	private static String getServiceValue(Context context, String url, String act, int page) {
		// Stays empty unless a 200 response arrives, so a missing user, a non-200 status and a
		// caught exception all return "".
		String ReturnString = "";
		HttpPost httppost = new HttpPost(url);
		httppost.addHeader("charset", HTTP.UTF_8);
		Users userstate = UserPreferences.getUserInfo(context);
		// When no user info is stored, no request is sent at all.
		if (userstate != null) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
				nameValuePairs.add(new BasicNameValuePair("act", act));

				// Username, password, login type and uuid are sent only when a non-empty password
				// is stored; otherwise the form carries just act and page. The username is run
				// through EscapeUnescape.escape before the form encoding is applied.
				if (!TextUtils.isEmpty(userstate.getUserPwd())) {
					nameValuePairs.add(new BasicNameValuePair("username", EscapeUnescape.escape(userstate.getUserName())));
					nameValuePairs.add(new BasicNameValuePair("password", userstate.getUserPwd()));

					nameValuePairs.add(new BasicNameValuePair("type", userstate.getLoginflag()));
					nameValuePairs.add(new BasicNameValuePair("uuid", userstate.getQqSinaFlag()));
				}
				nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = NewsApplication.httpClient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ReturnString = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return ReturnString;
	}
}
