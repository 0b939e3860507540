/*
 * Hosts a third-party login page from the out_link extra and checks every address the WebView is
 * about to load. Both shouldOverrideUrlLoading and onPageStarted pass the address to loginResult.
 * The first address carrying a non-empty login_flag query parameter ends the flow: loading stops,
 * the four user fields go in a Message to UserLoginActivity's static handler, and this activity
 * finishes. Every other address loads normally.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * QQ/新浪微博登录：在 WebView 中打开通行证的第三方登录页（extra out_link）。
 * 登录成功后通行证转到带 user_name、user_icon、user_flag、login_flag 参数的地址，
 * 本页把它们交给 UserLoginActivity.loginByQQSinaResultHandler 保存用户
 */
public class UserloginByQQActivity extends Activity {
	NewsApplication newsApplication;
	private WebView outLinkWeb;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.link_out_web);
		newsApplication = (NewsApplication) getApplication();
		newsApplication.mainService.addActivity(this, NewsApplication.UserloginByQQActivity);

		ImageView topback = (ImageView) findViewById(R.id.userlogin_topback);
		ImageView refresh = (ImageView) findViewById(R.id.userlogin_refresh);
		topback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outLinkWeb.reload();
			}
		});

		outLinkWeb = (WebView) findViewById(R.id.out_link_web);
		outLinkWeb.getSettings().setJavaScriptEnabled(true);
		// onPageStarted also checks the address, so a result address that never passes through
		// shouldOverrideUrlLoading, such as one given to loadUrl, is still caught.
		outLinkWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return loginResult(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!loginResult(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		outLinkWeb.loadUrl(getIntent().getStringExtra("out_link"));

		if (NewsApplication.IsNight()) {
			findViewById(R.id.topbg).setBackgroundResource(R.drawable.topbg_night);
			topback.setAlpha(100);
			refresh.setAlpha(100);
		}
	}

	/** 登录成功页：交出用户信息并关闭本页 */
	private boolean loginResult(String url) {
		// Uri.getQueryParameter throws on opaque addresses such as mailto: or javascript:, so
		// those are rejected before any parameter is read.
		Uri uri = Uri.parse(url);
		if (uri.isOpaque() || TextUtils.isEmpty(uri.getQueryParameter("login_flag"))) {
			return false;
		}
		outLinkWeb.stopLoading();
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// A missing parameter is stored as "", so the handler always finds all four keys as
		// strings; for example ...?login_flag=1&user_name=abc yields "" for user_icon and
		// user_flag.
		for (String key : new String[] { "user_name", "user_icon", "user_flag", "login_flag" }) {
			String value = uri.getQueryParameter(key);
			bundle.putString(key, value == null ? "" : value);
		}
		msg.setData(bundle);
		UserLoginActivity.loginByQQSinaResultHandler.sendMessage(msg);
		finish();
		// Returning true tells shouldOverrideUrlLoading that the address was handled, so the
		// WebView does not navigate to it; in onPageStarted it skips the superclass call.
		return true;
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
