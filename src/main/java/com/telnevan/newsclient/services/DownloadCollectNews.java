/*
 * Started Service that fetches the server's favourite news on one worker thread. It marks each
 * item as a favourite, stores it through the shared news database helper, and then stops itself. A
 * start request that arrives while the worker is running starts no second fetch.
 */
package com.telnevan.newsclient.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.News;

import java.util.List;

/**
 * 登录或同步后，下载服务器上的收藏新闻存入本地
 */
public class DownloadCollectNews extends Service {
	private Thread worker;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new thread is started only when none exists or the previous one has ended, so repeated
		// start requests do not run overlapping fetches.
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					List<News> list = new NewsHelper(DownloadCollectNews.this).GetCollectNewsList();
					if (list != null) {
						for (News news : list) {
							news.setCollect(NewsApplication.IS_COLLECT);
							NewsApplication.newsDBHelper.InsertCollect(DownloadCollectNews.this,
									String.valueOf(NewsApplication.IS_COLLECT), news);
						}
					}
					// stopSelf runs even when the list is null, so the service does not linger
					// after a failed fetch.
					stopSelf();
				}
			});
			worker.start();
		}
		// NOT_STICKY means the system will not restart the service after killing it; a later start
		// has to come from the app.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
