/*
 * AsyncTask that sends one page-view count on a background thread. It passes the first string
 * argument to CountPVHelper.PostVote and only prints any exception.
 */
package com.telnevan.newsclient.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.telnevan.newsclient.logic.CountPVHelper;

/**
 * 异步上传新闻点击（pv）统计
 */
public class CountPVTask extends AsyncTask<String, Void, Void> {
	private Context context;

	public CountPVTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			// Only params[0] is used. Calling execute with no arguments throws here, and the catch
			// below absorbs it.
			CountPVHelper.PostVote(context, params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
