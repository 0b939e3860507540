/*
 * Wraps the comment-related server calls: paging through a topic's comments with HttpDownloader,
 * and form POSTs that publish a comment, report one or vote on one through the shared application
 * HTTP client. Each POST builds its name-value list, sends it, and returns the body of a 200
 * reply. Any other status, or a caught protocol or I/O error, yields an empty string. Only
 * PostComments adds user credentials, the device tail and UTF-8 form encoding. The stored context
 * field is read only by GetNextComments; the POST methods take a context argument instead.
 */
package com.telnevan.newsclient.logic;

import android.content.Context;
import android.text.TextUtils;

import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.HttpUrls;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.EscapeUnescape;
import com.telnevan.newsclient.util.HttpDownloader;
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
 * 评论信息接口类
 */
public class CommentsHelper {
	/**
	 * Read only by GetNextComments; it stays null when the no-argument constructor is used.
	 */
	Context context;

	/**
	 * Leaves context unset, so GetNextComments on such an instance passes a null context to
	 * HttpDownloader.
	 */
	public CommentsHelper() {
		super();
	}

	public CommentsHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Downloads the page whose URL HttpUrls.getNextComments builds from tid and minrid, then folds
	 * both no-page replies into one value so callers need only an empty check.
	 */
	public String GetNextComments(String tid, String minrid) {
		String content = HttpDownloader.download(context, HttpUrls.getNextComments(tid, minrid));

		if (content.equals("0") || content.equals(""))// 无下页或请求失败
			content = "";
		return content;
	}

	/**
	 * Posts a comment on topic tid, sending rid alongside it; ints become strings with + "", so
	 * tid 42 is sent as "42".
	 */
	public String PostComments(Context context, int tid, int rid, String content) throws UnsupportedEncodingException {
		String ReturnString = "";
		HttpPost httppost = new HttpPost("https://m.newsportal.example/app/PostComments.aspx");
		httppost.addHeader("charset", HTTP.UTF_8);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
			nameValuePairs.add(new BasicNameValuePair("tid", tid + ""));
			nameValuePairs.add(new BasicNameValuePair("rid", rid + ""));
			nameValuePairs.add(new BasicNameValuePair("cfrom", "android"));
			// The "dev" field joins brand and model with a space, so brand B and model M give "B
			// M"; it is omitted entirely when the tail is hidden.
			if (!NewsApplication.IsHideTail())// 如果没有隐藏帖尾，则上传原来的
				nameValuePairs.add(new BasicNameValuePair("dev", DeviceInfoUtils.getBrand() + " " + DeviceInfoUtils.getMobileModel()));

			nameValuePairs.add(new BasicNameValuePair("content", content));
			// Login fields are added only for a stored user with a non-blank password; otherwise
			// the comment is posted without them. Note that "uid" is filled from getUserIcon().
			Users userstate = UserPreferences.getUserInfo(context);
			if (userstate != null) {
				if (!TextUtils.isEmpty(userstate.getUserPwd().toString().trim())) {
					nameValuePairs.add(new BasicNameValuePair("username", EscapeUnescape.escape(userstate.getUserName())));
					nameValuePairs.add(new BasicNameValuePair("password", userstate.getUserPwd()));
					nameValuePairs.add(new BasicNameValuePair("uid", userstate.getUserIcon()));
					nameValuePairs.add(new BasicNameValuePair("type", userstate.getLoginflag()));
					nameValuePairs.add(new BasicNameValuePair("uuid", userstate.getQqSinaFlag()));
				}
			}
			// The form is encoded as UTF-8 here, which matters because content is sent as typed
			// while only the username goes through EscapeUnescape.escape.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = NewsApplication.httpClient.execute(httppost);
			// Non-200 replies are drained so the connection is released, and the method returns
			// the empty string.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ReturnString = EntityUtils.toString(response.getEntity());
			} else if (response.getEntity() != null) {
				response.getEntity().consumeContent(); // 释放连接
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ReturnString;
	}

	/**
	 * Reports comment rid of topic tid; rid is sent under the name "id" here, not "rid". The
	 * context parameter is unused and no login fields are sent, so the server sees only tid, id
	 * and cfrom.
	 */
	public String PostUserReport(Context context, int tid, int rid) throws UnsupportedEncodingException {
		String ReturnString = "";
		HttpPost httppost = new HttpPost("http://m.newsportal.example/app/UserReport.ashx");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("tid", tid + ""));// 不为空
			nameValuePairs.add(new BasicNameValuePair("id", rid + ""));// 不为空(rid)
			nameValuePairs.add(new BasicNameValuePair("cfrom", "android"));// 不为空
			// No charset argument is given, so the default form encoding applies; every value here
			// is digits or the ASCII "android", so the choice does not change the bytes.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = NewsApplication.httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ReturnString = EntityUtils.toString(response.getEntity());
			} else if (response.getEntity() != null) {
				response.getEntity().consumeContent(); // 释放连接
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ReturnString;
	}

	/**
	 * Votes on comment rid of topic tid. The context parameter is unused, and act is passed
	 * through unchecked as the only free-text field, under the default form encoding.
	 */
	public String PostVote(Context context, int tid, int rid, String act) throws UnsupportedEncodingException {
		String ReturnString = "";
		HttpPost httppost = new HttpPost("http://m.newsportal.example/app/PostVote.aspx");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("tid", tid + ""));// 不为空
			nameValuePairs.add(new BasicNameValuePair("rid", rid + ""));// 不为空
			nameValuePairs.add(new BasicNameValuePair("act", act));// 不为空
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = NewsApplication.httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ReturnString = EntityUtils.toString(response.getEntity());
			} else if (response.getEntity() != null) {
				response.getEntity().consumeContent(); // 释放连接
			}
		} catch (ClientProtocolException e) {
			// Failures are printed and swallowed, so callers cannot tell a network error from a
			// non-200 reply: both give "".
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ReturnString;
	}

}
