/*
 * AsyncTask that asks StartImageHelper for the current start image and downloads it only when its
 * md5 differs from the one stored in UserPreferences. The image is saved as tempstart.jpg, and the
 * md5 is recorded only after the save. Every failure is printed and otherwise ignored.
 */
package com.telnevan.newsclient.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.telnevan.newsclient.logic.StartImageHelper;
import com.telnevan.newsclient.util.Net;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.util.WebImgFiles;

import org.json.JSONObject;

/**
 * 启动图片服务：有新的启动图片时下载为 tempstart.jpg，并保存其md5
 * 服务器返回 "0"（当前已是最新）或 {"url":"...","md5":"..."}
 */
public class StartServiceTask extends AsyncTask<Void, Void, Void> {
	private Context context;

	public StartServiceTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String result = StartImageHelper.getStartImage(context).trim();
			// A "0" reply, or anything else that is not a JSON object, ends the task here without
			// any change.
			if (!result.startsWith("{"))
				return null;
			JSONObject json = new JSONObject(result);
			String url = json.optString("url");
			String md5 = json.optString("md5");
			// A matching md5 means tempstart.jpg already holds this image. An empty url or md5 is
			// treated as no update.
			if (url.length() == 0 || md5.length() == 0 || md5.equals(UserPreferences.getStartLogo(context)))
				return null;
			byte[] data = new Net().downloadResource(context, url);
			// The md5 is stored only after a non-empty download has been saved, so a failed
			// download leaves the old md5 in place and is tried again on the next run.
			if (data != null && data.length > 0) {
				new WebImgFiles(context).saveImage("tempstart.jpg", data);
				UserPreferences.saveStartLogo(context, md5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
