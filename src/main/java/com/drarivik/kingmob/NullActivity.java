/*
 * Headless activity that restarts an app install from the AppInfo in the launching intent and then
 * closes. It passes the src_type extra along, or 5000 when that extra is absent, and never sets a
 * layout.
 */
package com.drarivik.kingmob;

import android.app.Activity;
import android.os.Bundle;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.RecommendManager;

import unnamed.AppDownloadManager;

/**
 * 下载失败通知的目标：重新下载该应用，然后关闭（无界面）。
 */
public class NullActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecommendManager.getInstance(getApplicationContext());
		AppInfo info = (AppInfo) getIntent().getParcelableExtra("down_extra_appinfo");
		if (info != null)
			AppDownloadManager.getInstance(this).startInstall(info, getIntent().getIntExtra("src_type", 5000));
		// finish runs whether or not the extra was present, so a missing AppInfo just closes the
		// activity.
		finish();
	}
}
