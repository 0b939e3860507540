/*
 * Paged list of the apps in one theme, built on the RecommendActivity base. The theme id from the
 * intent goes into the URL template and the theme name becomes the title. Item clicks and
 * scrolling are handed to listener objects that receive this activity. openAppDetail opens the
 * detail screen with request type 113, the same type this list uses.
 */
package com.drarivik.kingmob.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kingmob.bean.AppInfo;

import java.util.List;

import unnamed.RecommendActivity;
import unnamed.RecommendScrollListener;
import unnamed.ResourceHelper;
import unnamed.StatReporter;
import unnamed.ThemeItemClickListener;

/**
 * 专题：标题为专题名，按页列出专题中的应用。
 */
public class RecommendThemesActivity extends RecommendActivity {
	/** 列出的应用（即 mAppList） */
	public List items;
	public StatReporter statsReporter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These three fields are set before super.onCreate so they are already in place when the
		// base class's onCreate runs. The %d is a page placeholder, and mStartPage makes numbering
		// start at 1.
		mUrlTemplate = "http://themes.example//data/theme-" + getIntent().getStringExtra("theme_id") + "-p%d.json";
		mRequestType = 113;
		mStartPage = 1;
		super.onCreate(savedInstanceState);
		// items refers to the same list object as mAppList. It is assigned only after
		// super.onCreate, so it is null before that call returns.
		items = mAppList;
		statsReporter = StatReporter.getInstance();
		((TextView) findViewById(ResourceHelper.getId(this, "kmob_title_name"))).setText(getIntent().getStringExtra("theme_name"));
		findViewById(ResourceHelper.getId(this, "kmob_title_right")).setVisibility(View.GONE);
		findViewById(ResourceHelper.getId(this, "kmob_title_back")).setOnClickListener(this);
		mListView.setOnItemClickListener(new ThemeItemClickListener(this));
		mListView.setOnScrollListener(new RecommendScrollListener(this));
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here. Every other click goes to the base class.
		if (v.getId() == ResourceHelper.getId(this, "kmob_title_back"))
			finish();
		else
			super.onClick(v);
	}

	/** 打开应用详情 */
	public static void openAppDetail(RecommendThemesActivity activity, AppInfo info) {
		Intent intent = new Intent(activity, AppDetailActivity.class);
		intent.putExtra("from", "from_list");
		intent.putExtra("appinfo", info);
		intent.putExtra("type", 113);
		activity.startActivity(intent);
	}
}
