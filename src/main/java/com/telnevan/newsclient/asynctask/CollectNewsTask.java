/*
 * Background task that toggles whether one news item is collected and reports the outcome.
 * doInBackground picks one of four paths from network availability and whether a stored user has a
 * non-blank password. Online and logged in asks the server first and changes the local flag only
 * on success. Offline and logged in changes the local flag and records the change with a 1 or 0
 * for later sync. Without a login, online or not, the local flag and the sync table are updated
 * directly. The result string then drives onPostExecute on the UI thread, which swaps the icon and
 * shows a toast.
 */
package com.telnevan.newsclient.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.CollectNewsHelper;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.UserPreferences;

// 异步，同步收藏、取消收藏
public class CollectNewsTask extends AsyncTask<String, Void, String> {
	private NewsHelper nhHelper;
	private Context context;
	private News news;
	/**
	 * Updated only after each path's writes succeed, so the catch blocks read the state reached
	 * before a failure.
	 */
	private int iscollect; // 是否收藏，0未收藏，1已收藏
	private ImageView collect_img;
	/**
	 * Outcome message handed from doInBackground to onPostExecute; empty means the collect attempt
	 * failed.
	 */
	private String isCollect = "";

	public CollectNewsTask(Context context, News news, int iscollect, ImageView collect_img) {
		this.context = context;
		this.news = news;
		this.iscollect = iscollect;
		this.collect_img = collect_img;
		this.nhHelper = new NewsHelper(context);
	}

	@Override
	protected String doInBackground(String... params) {

		Users userstate = UserPreferences.getUserInfo(context);

		if (DeviceInfoUtils.checkNet()) {
			// 有网络
			if (userstate != null && !TextUtils.isEmpty(userstate.getUserPwd().toString().trim())) {
				// 登录，同步收藏
				try {
					// params[0] must hold an integer for UpdateIsCollect; a non-numeric value
					// throws and lands in the catch below.
					if (iscollect == 0) {
						String cr = CollectNewsHelper.PostCollectNews(context, String.valueOf(news.getId()), news.getTitle());
						// The server helper signals failure with the literal "失败"; any other reply
						// counts as success.
						if (!cr.equals("失败")) {
							isCollect = "已收藏";
							nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.IS_COLLECT, news);
							iscollect = 1;
						} else {
							isCollect = "";
							iscollect = 0;
						}
					} else {
						String ec = CollectNewsHelper.PostCancleCollectNews(context, String.valueOf(news.getId()));
						if (!ec.equals("失败")) {
							nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT, news);
							iscollect = 0;
							isCollect = "已取消收藏";
						} else {
							isCollect = "请再次取消收藏";
							iscollect = 1;
						}
					}

				} catch (Throwable e) {
					// With iscollect still 0, the empty message becomes "请再次收藏" in onPostExecute;
					// with 1, the cancel is reported as not done.
					isCollect = iscollect == 0 ? "" : "请再次取消收藏";
				}
			} else {
				// 未登录，不同步收藏
				try {
					isCollect = "";
					if (iscollect == 0) {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.IS_COLLECT, news);
						NewsApplication.synCollectDBHelper.Insert(context, String.valueOf(news.getId()), news.getTitle(), 1);
						iscollect = 1;
						isCollect = "已收藏";

					} else {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT, news);
						NewsApplication.synCollectDBHelper.deleteById(context, String.valueOf(news.getId()));
						iscollect = 0;
						isCollect = "已取消收藏";
					}
				} catch (Throwable e) {
					isCollect = iscollect == 0 ? "" : "请再次取消收藏";
				}
			}
		} else {
			// 无网络
			if (userstate != null && !TextUtils.isEmpty(userstate.getUserPwd().toString().trim())) {
				// 登录，记录收藏状态以便同步
				try {
					isCollect = "";
					if (iscollect == 0) {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.IS_COLLECT, news);
						NewsApplication.synCollectDBHelper.Insert(context, String.valueOf(news.getId()), news.getTitle(), 1);
						iscollect = 1;
						isCollect = "已收藏";

					} else {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT, news);
						// Offline cancel inserts a row flagged 0 instead of deleting, so the
						// pending cancel is kept for sync; the unlogged paths delete the row
						// instead.
						NewsApplication.synCollectDBHelper.Insert(context, String.valueOf(news.getId()), news.getTitle(), 0);
						iscollect = 0;
						isCollect = "已取消收藏";
					}
				} catch (Throwable e) {
					isCollect = iscollect == 0 ? "" : "请再次取消收藏";
				}
			} else {
				// 未登录，不同步收藏
				try {
					isCollect = "";
					if (iscollect == 0) {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.IS_COLLECT, news);
						NewsApplication.synCollectDBHelper.Insert(context, String.valueOf(news.getId()), news.getTitle(), 1);
						iscollect = 1;
						isCollect = "已收藏";

					} else {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT, news);
						NewsApplication.synCollectDBHelper.deleteById(context, String.valueOf(news.getId()));
						iscollect = 0;
						isCollect = "已取消收藏";
					}
				} catch (Throwable e) {
					isCollect = iscollect == 0 ? "" : "请再次取消收藏";
				}
			}
		}
		return isCollect;
	}

	@Override
	protected void onPostExecute(String result) {
		isCollect = result;

		// An empty result means a failed collect: the icon stays as it was and only the retry hint
		// is shown.
		if (isCollect.equals("")) {
			isCollect = "请再次收藏";
		} else if (isCollect.equals("已收藏")) {
			// 收藏成功
			collect_img.setImageResource(R.drawable.detial_buttom_collected);
		} else if (isCollect.equals("已取消收藏")) {
			// 取消收藏成功
			collect_img.setImageResource(R.drawable.detial_buttom_collect);
		} else if (isCollect.equals("请再次取消收藏")) {
			// 取消收藏不成功
			isCollect = "请再次取消收藏";
		}
		// Every outcome ends in a short toast with the final message.
		Toast.makeText(context, isCollect, Toast.LENGTH_SHORT).show();
	}
}
