/*
 * The first getInstance call records the application context and builds the shared image loader
 * with its own task pool. showRecommendApps starts the recommendation activity. The static helpers
 * build data URLs and a day stamp.
 */
package com.drarivik.kingmob.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kingmob.ShowAppActivity;
import com.drarivik.kingmob.bean.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ImageLoader;
import unnamed.TaskPool;

/**
 * 应用推荐的入口：保存应用上下文与共用的图片缓存，打开推荐页，给出数据地址。
 * 要在主线程中第一次调用 getInstance（ImageLoader 绑定当前线程的 Looper）。
 */
public class RecommendManager {
	/** 应用上下文，SDK 的其它单例都用它 */
	public static Context mContext;
	/** 统计参数 bid、cid、media_id，为 null 时不发送 */
	public static String sBId;
	public static String sChannel;
	public static String sAppId;

	private static RecommendManager instance;

	/** 共用的图片缓存 */
	public ImageLoader mImageCache;

	private RecommendManager() {
	}

	public static synchronized RecommendManager getInstance(Context context) {
		if (instance == null) {
			// The application context is stored rather than the caller's, so the static field
			// holds no Activity. Later calls ignore their argument.
			mContext = context.getApplicationContext();
			instance = new RecommendManager();
			instance.mImageCache = new ImageLoader(mContext);
			instance.mImageCache.taskPool = new TaskPool();
		}
		return instance;
	}

	/** 打开应用推荐页 */
	public void showRecommendApps(Context context) {
		Intent intent = new Intent(context, ShowAppActivity.class);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 应用详情的数据地址 */
	static String getAppDetailsUrl(AppInfo info) {
		// For id 105, the path ends in app-105.json.
		return "https://feed.example//data/app-" + info.id + ".json";
	}

	/** 精品页第 category 个分类（0..6）的数据地址 */
	public static String getNewApiUrl(int category) {
		return "https://feed.example//data/new-c" + category + ".json";
	}

	/** 当天的日期戳 yyyyMMdd */
	public static int getTimeStampForNewFlag() {
		// Uses the default time zone. Eight digits fit in an int, and a later day gives a larger
		// number.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}
}
