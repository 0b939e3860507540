/*
 * Shows the registration page whose address arrives in the out_link intent extra inside a
 * JavaScript-enabled WebView, with a back button that closes the screen and a refresh button that
 * reloads the page. On creation the activity registers itself with the application's main service.
 * It reports pause and resume to the analytics agent and dims its header in night mode.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户注册：在 WebView 中打开通行证的注册页（extra out_link）
 */
public class UserRegisterActivity extends Activity {
	NewsApplication newsApplication;
	private WebView regWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.user_reg);
		newsApplication = (NewsApplication) getApplication();
		newsApplication.mainService.addActivity(this, NewsApplication.UserRegisterActivity);

		ImageView topback = (ImageView) findViewById(R.id.userreg_topback);
		ImageView refresh = (ImageView) findViewById(R.id.userreg_refresh);
		topback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The listener reads regWebView only when tapped, which is after onCreate has assigned it
		// below.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regWebView.reload();
			}
		});

		regWebView = (WebView) findViewById(R.id.user_reg_web);
		regWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		regWebView.setWebViewClient(new WebViewClient());
		regWebView.loadUrl(getIntent().getStringExtra("out_link"));

		if (NewsApplication.IsNight()) {
			((TextView) findViewById(R.id.userreg_main)).setTextColor(getResources().getColor(R.color.radiobg_night));
			// ImageView.setAlpha takes 0 to 255, so 100 leaves the icons at roughly 40% opacity.
			topback.setAlpha(100);
			refresh.setAlpha(100);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
