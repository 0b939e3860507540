/*
 * Sends favourite-list requests for the signed-in user to one server endpoint. Adding, removing
 * and fetching favourites differ only in the "act" value passed and in which of the news id and
 * title are filled in. getServiceValue builds a form POST from those values plus the stored login,
 * runs it on the shared application HTTP client and returns the response body. The result is an
 * empty string when no user info is stored, when the status is not 200, or when a protocol or I/O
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 新闻收藏接口类
 */
public class CollectNewsHelper {
	/**
	 * Sends act "post" with both the news id and the title; the result is the server body or an
	 * empty string.
	 */
	public static String PostCollectNews(Context context, String newsid, String newstitle) throws UnsupportedEncodingException {
		return getServiceValue(context, "https://m.newsportal.example/app/Favorite.aspx", "post", newsid, newstitle);
	}

	/**
	 * Sends act "del" with an empty title, so only newsid is added to the form.
	 */
	public static String PostCancleCollectNews(Context context, String newsid) throws UnsupportedEncodingException {
		return getServiceValue(context, "https://m.newsportal.example/app/Favorite.aspx", "del", newsid, "");
	}
	
	/**
	 * Sends act "get" with both id and title empty, so the form holds act plus any login fields.
	 */
	public static String getCollectNews(Context context) throws Exception {
		return getServiceValue(context, "https://m.newsportal.example/app/Favorite.aspx", "get", "", "");
	}
	
	
	public static String getServiceValue(Context context, String url, String act, String newsid, String newstitle) {
		String ReturnString = "";
		HttpPost httppost = new HttpPost(url);
		httppost.addHeader("charset", HTTP.UTF_8);
		Users userstate = UserPreferences.getUserInfo(context);
		// Without stored user info no request is made and the empty string is returned.
		if (userstate != null) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				nameValuePairs.add(new BasicNameValuePair("act", act));
				// Login fields go out only when the stored password is non-blank after trimming;
				// otherwise the form carries just act and the news fields.
				if (!TextUtils.isEmpty(userstate.getUserPwd().toString().trim())) {
					nameValuePairs.add(new BasicNameValuePair("username", EscapeUnescape.escape(userstate.getUserName())));
					nameValuePairs.add(new BasicNameValuePair("password", userstate.getUserPwd()));
					nameValuePairs.add(new BasicNameValuePair("type", userstate.getLoginflag()));
					nameValuePairs.add(new BasicNameValuePair("uuid", userstate.getQqSinaFlag()));
				}
				if (!"".equals(newsid))
					nameValuePairs.add(new BasicNameValuePair("newsid", newsid));
				if (!newstitle.equals(""))
					nameValuePairs.add(new BasicNameValuePair("newstitle", EscapeUnescape.escape(newstitle)));

				// No charset argument is given, so the library's default form encoding applies;
				// the "charset" header added above does not change how this body is encoded.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = NewsApplication.httpClient.execute(httppost);
				// Only a 200 reply yields a body; for any other status the entity is drained so
				// the shared client can reuse the connection.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ReturnString = EntityUtils.toString(response.getEntity());
				} else if (response.getEntity() != null) {
					response.getEntity().consumeContent(); // 释放连接
				}
			} catch (ClientProtocolException e) {
				// Protocol and I/O failures are printed and swallowed, leaving the empty string as
				// the result.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ReturnString;
	}
}
