/*
 * Service that saves the newest news of each offline column for offline reading on one worker
 * thread. Items without content get their detail fetched, and images are downloaded too unless the
 * setting is text only. Progress goes to an ongoing notification. The run checks isStopped before
 * each column and each item; that is true after onDestroy or when the close_offline preference
 * reads "stop_down". All notification work is posted to the main thread, and the final step
 * refreshes the right menu and stops the service.
 */
package com.telnevan.newsclient.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.RightMenusAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.db.ColumnOrderDBHelper;
import com.telnevan.newsclient.db.RightMenuHelper;
import com.telnevan.newsclient.logic.DownLoadOfflineImg;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.ColumnOrder;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.util.UserPreferences;

import java.util.List;

/**
 * 离线下载：选中的离线栏目各取最新20条新闻及正文（非纯文字时连同图片）存入数据库，
 * 通知栏显示进度；右侧菜单取消（close_offline = stop_down）或停止服务时中止
 */
public class OfflineSerivice extends Service {
	private static final int NOTIFY_ID = 2001;
	/**
	 * This is the per-column quota; it sets both the loop limit and the progress total.
	 */
	private static final int TOP = 20;

	/**
	 * volatile because onDestroy sets it on the main thread while the worker thread reads it.
	 */
	private volatile boolean destroyed;
	private Thread worker;
	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews views;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null || !worker.isAlive()) {
			// Clearing an earlier cancel request first keeps a stale "stop_down" from ending the
			// new run at once.
			UserPreferences.clearCloseOffline(this);
			destroyed = false;
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			});
			worker.start();
		}
		return START_NOT_STICKY;
	}

	private boolean isStopped() {
		return destroyed || "stop_down".equals(UserPreferences.getCloseOffline(this));
	}

	private void download() {
		Context ctx = this;
		List<ColumnOrder> columns = new ColumnOrderDBHelper(ctx).getColumnOrder(0, 0);
		// A content type of 1 means text only, so images are skipped. Any other value includes
		// them.
		boolean withPic = UserPreferences.getOfflineContentType(ctx) != 1;
		NewsHelper listHelper = new NewsHelper(ctx);
		NewsHelper detailHelper = new NewsHelper(ctx);
		// For example, 5 columns give a total of 5 × 20 = 100 steps.
		int total = columns == null ? 0 : columns.size() * TOP;
		int done = 0;
		// The notification appears at 0% before any network work, so the user sees the download
		// start.
		showProgress(0, total, "");
		if (columns != null) {
			for (ColumnOrder column : columns) {
				if (isStopped())
					break;
				int tid = column.getColumnOrderId();
				List<News> list = listHelper.GetNewsListOfflineTop20(tid);
				int count = 0;
				if (list != null) {
					for (News n : list) {
						if (isStopped() || count >= TOP)
							break;
						if (n.getContent() == null || n.getContent().length() == 0) {
							List<News> detail = detailHelper.GetOneNewsOffline(n.getId());
							// The detail's content is copied only if the first returned item has
							// the same id, so a mismatched response cannot fill in the wrong
							// article.
							if (detail != null && detail.size() > 0 && detail.get(0).getId() == n.getId())
								n.setContent(detail.get(0).getContent());
						}
						if (n.getContent() != null && n.getContent().length() > 0) {
							// The old read state is captured before it is overwritten, because the
							// next step depends on it.
							int isRead = n.getIsRead();
							n.setIsRead(NewsApplication.IS_OFFLINEREAD);
							NewsApplication.newsDBHelper.InsertOffline(ctx, String.valueOf(tid), n);
							// 已在库中的未读新闻也标为离线
							if (isRead == 0)
								NewsApplication.newsHelper.UpdateNewsIsRead(n.getId(), NewsApplication.IS_OFFLINEREAD);
							if (withPic)
								new DownLoadOfflineImg(ctx, n.getContent()).ResultContent();
						}
						// Items saved without content still count, so progress always moves
						// forward by one per item looked at.
						count++;
						showProgress(++done, total, column.getColumnOrderTitle());
					}
				}
				// This adds the unused part of the column's quota. If a column returns 12 items,
				// done rises by 12 in the loop and 8 here, so each column adds exactly 20 and the
				// last column finishes at 100%.
				done += TOP - count;
			}
		}
		// completed is decided after the loop: it is false if a stop came at any point, including
		// during the last item.
		finish(!isStopped());
	}

	private void showProgress(final int done, final int total, final String title) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The builder and RemoteViews are created once, on the first post. Later updates
				// reuse them, so the same notification id is updated in place.
				if (builder == null) {
					notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					views = new RemoteViews(getPackageName(), R.layout.offline_download_notification);
					views.setImageViewResource(R.id.telnevan_icon, R.drawable.icon);
					views.setViewVisibility(R.id.notify_download_done, View.GONE);
					builder = new Notification.Builder(OfflineSerivice.this).setSmallIcon(R.drawable.icon)
							.setTicker("离线下载").setOngoing(true).setContent(views);
				}
				// Integer division truncates: 37 done out of 100 gives 37%, and 1 out of 60 gives
				// 1%. A total of 0 gives 0%.
				int percent = total > 0 ? done * 100 / total : 0;
				views.setTextViewText(R.id.notify_text_title, "离线下载 " + title);
				views.setProgressBar(R.id.notify_ProgressBar, 100, percent, false);
				views.setTextViewText(R.id.text_percent, percent + "%");
				notificationManager.notify(NOTIFY_ID, builder.build());
			}
		});
	}

	private void finish(final boolean completed) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A finished run turns the notification into a dismissible "done" entry. A stopped
				// run, or a finished one with no builder, cancels the notification if the manager
				// exists.
				if (completed && builder != null) {
					views.setViewVisibility(R.id.progressBlock, View.GONE);
					views.setViewVisibility(R.id.notify_download_done, View.VISIBLE);
					views.setTextViewText(R.id.notify_text_title, "离线下载完成");
					builder.setOngoing(false).setAutoCancel(true);
					notificationManager.notify(NOTIFY_ID, builder.build());
				} else if (notificationManager != null) {
					notificationManager.cancel(NOTIFY_ID);
				}
				try {
					// The right menu is refreshed so it shows the new offline state. Errors are
					// printed and do not prevent stopSelf.
					RightMenusAdapter.refrenshRead(RightMenuHelper.getRightMenus(NewsApplication.IsNight(), false, false), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// stopSelf leads to onDestroy, which sets destroyed; a worker still running would
				// then see isStopped as true.
				stopSelf();
			}
		});
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
