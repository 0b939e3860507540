/*
 * Login screen that checks the name and password fields, derives a key from them and posts both to
 * the login endpoint through PostFileTask, whose result arrives in loginResultHandler. Third-party
 * login buttons open a web login screen, and loginByQQSinaResultHandler saves the result it
 * receives. Each success path saves the user through UserPreferences, sends name and icon to
 * TelneVanActivity.loginRefresh, starts the collected-news download service and closes this
 * screen. The static handler reaches this screen through the static userLoginActivity field set in
 * onCreate.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.PostFileTask;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.MD5Util;
import com.telnevan.newsclient.util.StringUtil;
import com.telnevan.newsclient.util.UserPreferences;
import com.umeng.analytics.MobclickAgent;

public class UserLoginActivity extends Activity {
	/**
	 * Set at the end of onCreate; the static handler below uses it for preferences, the service
	 * start and finish, so it needs onCreate to have run first.
	 */
	public static UserLoginActivity userLoginActivity = null;
	private EditText user_name, user_pwd;
	private Button user_login, user_register;
	private ImageView topback, toprefresh, user_name_img, user_pwd_img,
			user_login_qq, user_login_sina;
	private LinearLayout user_login_bg;
	private TextView userlogin_main;
	NewsApplication newsApplication;
	private RelativeLayout user_topbg;
	private Users user;

	/**
	 * Encoding name passed to PostFileTask with the login post.
	 */
	private String ENCODE = "gb2312";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.user_login);
		newsApplication = (NewsApplication) getApplication();
		newsApplication.mainService.addActivity(this, "UserLoginActivity");
		init();
		isNight();

		// onResume replaces this object again before any click can fill it.
		user = new Users();

		userLoginActivity = this;
	}

	private void init() {
		user_login_bg = (LinearLayout) findViewById(R.id.user_login_bg);
		user_topbg = (RelativeLayout) findViewById(R.id.topbg);
		userlogin_main = (TextView) findViewById(R.id.userlogin_main);
		topback = (ImageView) findViewById(R.id.userlogin_topback);
		toprefresh = (ImageView) findViewById(R.id.userlogin_refresh);
		user_name_img = (ImageView) findViewById(R.id.user_login_name_sign);
		user_pwd_img = (ImageView) findViewById(R.id.user_login_pwd_sign);
		user_name = (EditText) findViewById(R.id.user_login_name);
		// Prefills only the name, and only when saved info exists and the name is not blank; the
		// password field always starts empty.
		Users userstate = UserPreferences.getUserInfo(this);
		if (userstate != null
				&& !TextUtils.isEmpty(userstate.getUserName().toString().trim()))
			user_name.setText(userstate.getUserName().toString());
		user_pwd = (EditText) findViewById(R.id.user_login_pwd);
		user_login = (Button) findViewById(R.id.btn_user_login);
		user_register = (Button) findViewById(R.id.btn_user_register);
		user_login_qq = (ImageView) findViewById(R.id.btn_login_qq);
		user_login_sina = (ImageView) findViewById(R.id.btn_login_sina);

		UserClick click = new UserClick();

		topback.setOnClickListener(click);
		toprefresh.setOnClickListener(click);
		user_login.setOnClickListener(click);
		user_register.setOnClickListener(click);
		user_login_qq.setOnClickListener(click);
		user_login_sina.setOnClickListener(click);
	}

	/**
	 * One listener for all buttons, dispatching on the clicked view's id.
	 */
	class UserClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.userlogin_topback:
				finish();
				break;
			case R.id.userlogin_refresh:
				// Rebuilds the screen by rerunning onCreate, which sets the layout again, rebinds
				// every view and resets the user.
				onCreate(null);
				break;
			case R.id.btn_user_register:
				Intent intent = new Intent(UserLoginActivity.this,
						UserRegisterActivity.class);
				intent.putExtra("out_link",
						"http://passport.newsportal.example/appuserreg.htm");
				startActivity(intent);
				break;

			case R.id.btn_user_login:
				if (StringUtil.isEmpty(user_name.getText().toString().trim())) {
					Toast.makeText(UserLoginActivity.this,
							R.string.user_name_isempty, Toast.LENGTH_SHORT)
							.show();
				} else if (StringUtil.isEmpty(user_pwd.getText().toString()
						.trim())) {
					Toast.makeText(UserLoginActivity.this,
							R.string.user_pwd_isempty, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Both fields were already checked non-blank, and the trimmed values are what
					// gets stored and posted.
					user.setUserName(user_name.getText().toString().trim());
					user.setUserPwd(user_pwd.getText().toString().trim());
					// Name plus password is digested three times. If each digest is 32 characters:
					// the first is cut to its first 27 and digested, that digest loses its first 5
					// and is digested, and the last 6 are dropped, leaving 26 characters.
					String keyvalue = user_name.getText().toString().trim()
							+ user_pwd.getText().toString().trim();
					keyvalue = MD5Util.getMD5String(keyvalue);
					keyvalue = MD5Util.getMD5String(keyvalue.substring(0,
							keyvalue.length() - 5));
					keyvalue = MD5Util.getMD5String(keyvalue.substring(5,
							keyvalue.length()));
					keyvalue = keyvalue.substring(6, keyvalue.length());
					// Runs asynchronously; loginResultHandler gets the result once the task
					// finishes.
					PostFileTask postFile = new PostFileTask(
							UserLoginActivity.this,
							"https://passport.newsportal.example/comments/FastCheck_Login.aspx",
							user, keyvalue, ENCODE, loginResultHandler);
					postFile.execute();
				}
				break;
			case R.id.btn_login_qq:
				Intent intentQQ = new Intent(UserLoginActivity.this,
						UserloginByQQActivity.class);
				intentQQ.putExtra("out_link",
						"http://passport.newsportal.example/qq/qqlogin.aspx?laiyuanapp=1");
				startActivity(intentQQ);
				break;
			// Opens the same web login activity as the previous button, differing only in the link
			// passed as out_link.
			case R.id.btn_login_sina:
				Intent intentSina = new Intent(UserLoginActivity.this,
						UserloginByQQActivity.class);
				intentSina
						.putExtra("out_link",
								"http://passport.newsportal.example/weibo/wap_sinaweibo.aspx");
				startActivity(intentSina);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Reads userid from the result bundle and stores it as the user's icon. Clearing both flags
	 * marks the saved record as a password login before isReRefresh updates the main screen and
	 * closes this one.
	 */
	@SuppressLint("HandlerLeak")
	Handler loginResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String userid = bundle.getString("userid");
			user.setUserIcon(userid);
			user.setQqSinaFlag("");
			user.setLoginflag("");
			UserPreferences.saveUserInfo(UserLoginActivity.this, user);

			isReRefresh();

		}

	};

	/**
	 * Static, so it works only through userLoginActivity; it builds a fresh Users with an empty
	 * password from the bundle values, saves it and refreshes the main screen.
	 */
	static Handler loginByQQSinaResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String user_name = bundle.getString("user_name");
			String user_icon = bundle.getString("user_icon");
			String user_flag = bundle.getString("user_flag");
			String login_flag = bundle.getString("login_flag");
			Users userqqsina = new Users();
			userqqsina.setUserName(user_name);
			userqqsina.setUserPwd("");
			userqqsina.setUserIcon(user_icon);
			userqqsina.setQqSinaFlag(user_flag);
			userqqsina.setLoginflag(login_flag);
			UserPreferences.saveUserInfo(userLoginActivity, userqqsina);
			Message msgqqsina = new Message();
			Bundle bundleqqsina = new Bundle();
			bundleqqsina.putString("userinfo", user_name);
			bundleqqsina.putString("userIcon", user_icon);
			msgqqsina.setData(bundleqqsina);
			TelneVanActivity.loginRefresh.sendMessage(msgqqsina);

			// The download service starts here only when the stored login flag is still 0; the
			// flag then becomes 1 so later logins skip it.
			if (UserPreferences.getUserLogin(userLoginActivity) == 0) {
				UserPreferences.saveUserLogin(userLoginActivity, 1);
				// 首次登录时启动收藏文章下载服务
				Intent dcservice = new Intent(
						"com.telnevan.newsclient.services.DownloadCollectNews");
				userLoginActivity.startService(dcservice);
			}
			userLoginActivity.finish();

		}

	};

	/**
	 * Sends the current name and icon to the main screen's handler, starts the download service on
	 * every call, then closes this screen.
	 */
	public void isReRefresh() {
		// 刷新“我”
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("userinfo", user.getUserName());
		bundle.putString("userIcon", user.getUserIcon());
		msg.setData(bundle);
		TelneVanActivity.loginRefresh.sendMessage(msg);
		// 启动收藏文章下载服务
		Intent dcservice = new Intent(
				"com.telnevan.newsclient.services.DownloadCollectNews");
		startService(dcservice);
		finish();
	}

	/**
	 * Applies night colours only when the app is in night mode; day styling comes from the layout.
	 */
	private void isNight() {
		if (NewsApplication.IsNight()) {
			user_login_bg.setBackgroundColor(Color.parseColor("#1f1f1f"));
			user_topbg.setBackgroundResource(R.drawable.topbg_night);
			userlogin_main.setTextColor(getResources()
					.getColor(R.color.radiobg_night));
			// The int overload of ImageView.setAlpha takes 0 to 255, so 100 leaves these icons
			// about 39% opaque.
			topback.setAlpha(100);
			toprefresh.setAlpha(100);
			user_name_img.setAlpha(100);
			user_pwd_img.setAlpha(100);

			user_name.setTextColor(getResources()
					.getColor(R.color.radiobg_night));

			user_pwd.setTextColor(getResources()
					.getColor(R.color.radiobg_night));

			user_login_qq.setAlpha(100);
			user_login_sina.setAlpha(100);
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
		// Drops any user data from an earlier attempt whenever the screen comes back to the front.
		user = new Users();
		MobclickAgent.onResume(this);
	}
}
