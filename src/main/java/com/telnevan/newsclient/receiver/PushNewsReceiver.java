/*
 * BroadcastReceiver that reacts only to the push library's notification-opened action. It parses
 * the push's extra JSON, reads news_id and opens NewsDetailActivity with that id and from_flag
 * "push". Any other action is ignored.
 */
package com.telnevan.newsclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.ui.NewsDetailActivity;

import org.json.JSONObject;

/**
 * 极光推送：用户点开推送的新闻通知时打开该文章；
 * 推送附带 {"news_id":"..."}，from_flag 让文章页返回时回到主界面
 */
public class PushNewsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
			return;
		try {
			// A missing extra or a missing news_id throws here. The catch below prints the
			// exception, and no activity is started.
			JSONObject extra = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			Intent it = new Intent(context, NewsDetailActivity.class);
			it.putExtra("news_id", extra.getString("news_id"));
			it.putExtra("from_flag", "push");
			// A receiver's context is not an activity, so NEW_TASK is required for startActivity
			// to work.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
