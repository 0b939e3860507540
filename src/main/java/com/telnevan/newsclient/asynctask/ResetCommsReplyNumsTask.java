/*
 * Calls MyCommentsHelper.resetCommentsReplyNums off the UI thread with the stored context and
 * returns its string result.
 */
package com.telnevan.newsclient.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.telnevan.newsclient.logic.MyCommentsHelper;

/**
 * @desc：重置评论回复条数！
 */
public class ResetCommsReplyNumsTask extends AsyncTask<String, String, String> {
	private Context context;
	public ResetCommsReplyNumsTask(Context context) {
		this.context = context;
	}
	String cnums = "0";

	@Override
	protected String doInBackground(String... params) {
		try {
			cnums = MyCommentsHelper.resetCommentsReplyNums(context);
		} catch (Exception e) {
			cnums = "0";
		}
		return cnums;
	}

}
