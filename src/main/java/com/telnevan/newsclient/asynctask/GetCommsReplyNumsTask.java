/*
 * Fetches the number of replies to the user's comments on a background thread and shows it on a
 * badge. doInBackground falls back to "0" on any exception. onPostExecute shows the badge at the
 * top right with that count when it parses above zero, and hides it otherwise.
 */
package com.telnevan.newsclient.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telnevan.newsclient.logic.MyCommentsHelper;
import com.telnevan.newsclient.view.BadgeView;

/**
 * @desc：获取评论回复条数！
 */
public class GetCommsReplyNumsTask extends AsyncTask<String, String, String> {
	private Context context;
	private BadgeView badge;

	public GetCommsReplyNumsTask(Context context, BadgeView badge) {
		this.context = context;
		this.badge = badge;
	}

	String cnums = "0";

	@Override
	protected String doInBackground(String... params) {
		String tempcnums = "0";
		try {
			tempcnums = MyCommentsHelper
					.getCommentsReplyNums(context);

		} catch (Exception e) {
		}

		return tempcnums;
	}

	@Override
	protected void onPostExecute(String result) {
		cnums = result;
		try {
			if (!TextUtils.isEmpty(cnums)) {
				// A non-numeric result throws NumberFormatException, which is caught below to hide
				// the badge; an empty or null result leaves the badge as it was.
				if (Integer.valueOf(cnums) > 0) {
					badge.setText(cnums);
					badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					badge.setBadgeMargin(10, 7);
					badge.show();
				} else {
					badge.hide();
				}
			}
		} catch (Exception e) {
			// 隐藏小红点
			badge.hide();
		}

	}

}
