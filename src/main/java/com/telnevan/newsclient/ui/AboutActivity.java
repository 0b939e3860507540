/*
 * About screen that shows the version name and offers a plain-text share of the app description
 * through the system chooser. It registers itself with the application's mainService and switches
 * to dark colours in night mode. Analytics pause and resume are reported from the matching
 * lifecycle methods.
 */
package com.telnevan.newsclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们：版本号、版权，分享本应用
 */
public class AboutActivity extends Activity {
	NewsApplication newsApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the analytics library's error-reporting hook, set up before the layout is
		// inflated.
		MobclickAgent.onError(this);
		setContentView(R.layout.aboutus);
		newsApplication = (NewsApplication) getApplication();
		// The activity is registered with mainService under the AboutActivity key, so the service
		// can track or close it.
		newsApplication.mainService.addActivity(this, NewsApplication.AboutActivity);

		TextView version = (TextView) findViewById(R.id.aboutversion);
		// The version name fills the placeholder in the ver string resource.
		version.setText(getString(R.string.ver, DeviceInfoUtils.getAppVersionName()));

		findViewById(R.id.topback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.sharerelativelayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_description));
				// The chooser lets the user pick any app that accepts ACTION_SEND with text/plain,
				// titled with the aboutus string.
				startActivity(Intent.createChooser(intent, getString(R.string.aboutus)));
			}
		});

		// Night mode only changes colours after the normal layout has loaded; the day colours come
		// from the layout itself.
		if (NewsApplication.IsNight()) {
			findViewById(R.id.about_relalayout).setBackgroundColor(Color.parseColor("#1f1f1f"));
			findViewById(R.id.toprelativelayout).setBackgroundResource(R.drawable.topbg_night);
			((TextView) findViewById(R.id.topTitle)).setTextColor(getResources().getColor(R.color.radiobg_night));
			version.setTextColor(getResources().getColor(R.color.radiobg_night));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume below so the analytics library can measure the time spent on this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
