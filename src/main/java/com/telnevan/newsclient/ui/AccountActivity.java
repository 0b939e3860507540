/*
 * Shows the saved user's name, avatar and a login or logout button above a list with one row per
 * social platform, each with a button that binds or unbinds OAuth authorization through the Umeng
 * social service. onCreate and onResume both read the saved Users record from UserPreferences to
 * fill the header. The header button either opens UserLoginActivity or calls cleanUser, which
 * overwrites the saved record and then notifies TelneVanActivity.loginRefresh through isReRefresh.
 * BindButtonItem gives each row button a text and a "<platform>_bind" or "<platform>_unbind" tag;
 * bindAccountListener reads that tag to choose the platform and action, and rewrites it when the
 * callback completes. onActivityResult hands SSO results to the handler stored on the shared
 * controller.
 */
package com.telnevan.newsclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.imgscache.ImageManager2;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.UserPreferences;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定微博
 */
public class AccountActivity extends PreferenceActivity {
	/**
	 * One social service instance is shared by every bind, unbind and onActivityResult call. The
	 * SSO handler set on its config before doOauthVerify is the one onActivityResult later looks
	 * up by request code.
	 */
	final UMSocialService controller = UMServiceFactory.getUMSocialService("授权",
			RequestType.SOCIAL);
	/**
	 * Static reference, assigned at the end of onCreate, so other classes can reach this activity;
	 * it points at the most recently created instance.
	 */
	public static AccountActivity accountActivity;// 用于获取AccountActivity上下文
	NewsApplication newsApplication;
	private ImageView toplogo;
	private ImageView topback;
	ListView listView;
	/**
	 * Static, so this field holds the view of the most recently created instance.
	 */
	private static TextView userName;// 用户昵称
	private Button userState;// 用户状态
	private static ImageView userIcon;// 用户图标

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.account);
		newsApplication = (NewsApplication) getApplication();
		// Registers this activity under the key "AccountActivity" with the same main service whose
		// appExit BaseActivity.ExitApp calls.
		newsApplication.mainService.addActivity(this, "AccountActivity");
		// 返回
		toplogo = (ImageView) findViewById(R.id.toplogo);
		toplogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 返回
		topback = (ImageView) findViewById(R.id.topback);
		topback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 用户图标
		userIcon = (ImageView) findViewById(R.id.loginuser_icon);
		// 用户名
		userName = (TextView) findViewById(R.id.loginuser_name);
		// 用户状态
		userState = (Button) findViewById(R.id.loginuser_state);
		// The header is filled only when a record exists and either a password or a QQ/Sina flag
		// is saved; with both empty, the empty branch leaves the layout's default texts.
		Users userstate = UserPreferences
				.getUserInfo(AccountActivity.this);
		if (userstate != null) {
			// 用户登录标志
			if (TextUtils.isEmpty(userstate.getUserPwd())
					&& TextUtils.isEmpty(userstate.getQqSinaFlag().toString()
							.trim())) {

			} else {
				if (!TextUtils.isEmpty(userstate.getUserName())) {
					userName.setText(userstate.getUserName().toString());
					userState.setText(R.string.user_online);
				}
				if (!TextUtils.isEmpty(userstate.getUserIcon())) {
					// The stored icon value is parsed as a numeric user id, and the avatar path
					// groups ids by thousands: id 123456 gives folder 123 and file
					// 123456_medium.jpg. A non-numeric value throws NumberFormatException here.
					int userid = Integer.parseInt(userstate.getUserIcon());
					String strIcon = "http://passport.news-portal.example/images/avatars/"
							+ userid / 1000 + "/" + userid + "_medium.jpg";
					ImageManager2.from(this).displayImage(userIcon,
							strIcon, R.drawable.default_small_profile_bg);// 显示图像
				}
			}
		}
		// 登录或注销
		userState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is read again on each click rather than reused from onCreate. Login
				// is chosen when no name is saved or the header still shows the "我的账号"
				// placeholder; any other state logs out.
				Users userstate = UserPreferences
						.getUserInfo(AccountActivity.this);
				if (TextUtils.isEmpty(userstate.getUserName())
						|| "我的账号".equals(userName.getText())) {// 登录
					Intent userLogin = new Intent(AccountActivity.this,
							UserLoginActivity.class);
					startActivity(userLogin);
				} else {// 注销
					cleanUser();
				}
			}

		});
		// Each map is one row: "title" and "img" fill the type text and icon, and "account" goes
		// to the button, where BindButtonItem turns it into a bind state.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 数据
		// 新浪微博
		Map<String, Object> sina_map = new HashMap<String, Object>();
		sina_map.put("title", "新浪微博");
		sina_map.put("img", R.drawable.sina);
		sina_map.put("account", "sina");
		list.add(sina_map);
		// 腾讯微博
		Map<String, Object> tencent_map = new HashMap<String, Object>();
		tencent_map.put("title", "腾讯微博");
		tencent_map.put("img", R.drawable.qq);
		tencent_map.put("account", "tencent");		
		list.add(tencent_map);
		// QQ空间
		Map<String, Object> qzone_map = new HashMap<String, Object>();
		qzone_map.put("title", "QQ空间");
		qzone_map.put("img", R.drawable.qzone);
		qzone_map.put("account", "qzone");		
		list.add(qzone_map);
		// 人人网
		Map<String, Object> renren_map = new HashMap<String, Object>();
		renren_map.put("title", "人人网");
		renren_map.put("img", R.drawable.renren);
		renren_map.put("account", "renren");
		list.add(renren_map);

		// 适配
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.account_list_item, new String[] {
						"title", "img", "account"}, new int[] {
				R.id.account_type, R.id.account_img, R.id.account_button });
		// PreferenceActivity supplies the list, which the account layout must provide under the
		// standard list id.
		listView = this.getListView();
		// 设置单项数据绑定
		adapter.setViewBinder(new BindButtonItem());
		listView.setAdapter(adapter);
		accountActivity = this;
	}

	// 注销登录
	public void cleanUser() {
		// An empty info after the try block marks failure. Any Throwable while building or saving
		// the record leaves it empty, which selects the failure toast.
		String info = "";
		try {
			// The new record keeps only the user name and blanks password, icon, QQ/Sina flag and
			// login flag, so the next onCreate or onResume finds neither password nor flag and
			// skips the header fill.
			Users user = new Users();
			Users userstate = UserPreferences
					.getUserInfo(AccountActivity.this);
			// 用户昵称
			if (userstate != null) {
				// A missing or empty name is saved as an empty string.
				if (userstate.getUserName() == "" || userstate.getUserName() == null)
					user.setUserName("");
				else
					user.setUserName(userstate.getUserName().toString());
			} else
				user.setUserName("");
			// 用户密码
			user.setUserPwd("");
			// 用户图像
			user.setUserIcon("");
			// QQ名片标识
			user.setQqSinaFlag("");
			// 登录自动标识
			user.setLoginflag("");
			// 保存用户信息
			UserPreferences.saveUserInfo(AccountActivity.this, user);
			info = "已注销 :)";
		} catch (Throwable e) {
			info = "";
			Log.i("cleanUser::", e.toString());
		}

		// On success, the header is reset to the logged-out name, default icon and login text
		// before the main screen is told to refresh.
		if (info.equals("")) {
			info = "注销失败 :)";
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		} else {
			// 用户名
			userName.setText(R.string.my_account);
			// 用户头像
			userIcon.setImageResource(R.drawable.telnevan_icon);
			// 登录提示文字
			userState.setText(R.string.user_noline);
			isReRefresh();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}

	}

	// 登录注销标志
	public void isReRefresh() {
		// Carries empty userinfo and userIcon strings to the static TelneVanActivity.loginRefresh
		// handler, which must already exist when this runs.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("userinfo", "");
		bundle.putString("userIcon", "");
		msg.setData(bundle);
		TelneVanActivity.loginRefresh.sendMessage(msg);

	}

	/**
	 * SimpleAdapter calls this for each mapped view of a row, and only the account button is
	 * handled. The "account" value chooses which platform's OAuth state is checked. The tag
	 * records the platform plus the action the next click takes. Returning true stops the
	 * adapter's default binding, and returning false lets it bind the title text and the image.
	 */
	private class BindButtonItem implements SimpleAdapter.ViewBinder {
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			// 只处理绑定按钮，并用 setTag 保存各平台的绑定状态
			if (view.getId() == R.id.account_button) {
				if (textRepresentation == "sina") {
					if (UMInfoAgent.isOauthed(AccountActivity.this,
							SHARE_MEDIA.SINA)) {
						((Button) view).setText("取消绑定");
						view.setTag("sina_unbind");
					} else {
						((Button) view).setText("绑定");
						view.setTag("sina_bind");
					}
				}

				if (textRepresentation == "tencent") {
					if (UMInfoAgent.isOauthed(AccountActivity.this,
							SHARE_MEDIA.TENCENT)) {
						((Button) view).setText("取消绑定");
						view.setTag("tencent_unbind");
					} else {
						((Button) view).setText("绑定");
						view.setTag("tencent_bind");
					}
				}
				if (textRepresentation == "qzone") {
					if (UMInfoAgent.isOauthed(AccountActivity.this,
							SHARE_MEDIA.QZONE)) {
						((Button) view).setText("取消绑定");
						view.setTag("qzone_unbind");
					} else {
						((Button) view).setText("绑定");
						view.setTag("qzone_bind");
					}
				}
				if (textRepresentation == "renren") {
					if (UMInfoAgent.isOauthed(AccountActivity.this,
							SHARE_MEDIA.RENREN)) {
						((Button) view).setText("取消绑定");
						view.setTag("renren_unbind");
					} else {
						((Button) view).setText("绑定");
						view.setTag("renren_bind");
					}
				}

				// The same listener serves all four rows and tells them apart only by the tag set
				// above.
				view.setOnClickListener(bindAccountListener);
				return true;
			}
			// 否则不处理数据显示
			return false;
		}
	}

	// 执行列表单击事件接口
	private View.OnClickListener bindAccountListener = new View.OnClickListener() {
		public void onClick(final View v) {
			// The tag is tested with contains, so the platform and "unbind" are matched
			// separately: "qzone_unbind" enters only the qzone block and takes its unbind branch,
			// while "qzone_bind" contains "bind" but not "unbind", so it authorizes.
			String str = v.getTag().toString();
			//新浪微博授权登录
			if (str.contains("sina")) {
				if (str.contains("unbind")) {
					// When deletion completes, the button flips to "绑定" and the tag becomes
					// sina_bind, so the next click authorizes again; the status value is not
					// checked.
					controller.deleteOauth(AccountActivity.this, SHARE_MEDIA.SINA,
							new SocializeListeners.SocializeClientListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status,
										SocializeEntity entity) {
									((Button) v).setText("绑定");
									v.setTag("sina_bind");
								}

							});
				} else {
					// The SSO handler is stored on the shared controller before authorizing, so
					// onActivityResult can find it by request code when the platform returns.
					controller.getConfig().setSsoHandler(new SinaSsoHandler());
					controller.doOauthVerify(AccountActivity.this, SHARE_MEDIA.SINA,
							new SocializeListeners.UMAuthListener() {
								@Override
								public void onCancel(SHARE_MEDIA platform) {
								}

								// Only a completed authorization changes the button text and tag.
								// Cancel leaves them unchanged, and an error only shows a toast.
								@Override
								public void onComplete(Bundle value,
										SHARE_MEDIA platform) {
									((Button) v).setText("取消绑定");
									v.setTag("sina_unbind");
									Toast.makeText(AccountActivity.this, "绑定成功",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError(
										SocializeException e, SHARE_MEDIA platform) {
									Toast.makeText(AccountActivity.this, "绑定失败",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onStart(SHARE_MEDIA platform) {
								}
							});
				}
			}
			//腾讯微博授权登录
			if (str.contains("tencent")) {
				if (str.contains("unbind")) {
					// Same unbind flow as the sina branch, resetting the tag to tencent_bind on
					// completion.
					controller.deleteOauth(AccountActivity.this, SHARE_MEDIA.TENCENT,
							new SocializeListeners.SocializeClientListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status,
										SocializeEntity entity) {
									((Button) v).setText("绑定");
									v.setTag("tencent_bind");
								}

							});
				} else {
					// The handler is replaced on each bind click before authorizing with this
					// platform.
					controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
					controller.doOauthVerify(AccountActivity.this, SHARE_MEDIA.TENCENT,
							new SocializeListeners.UMAuthListener() {
								@Override
								public void onCancel(SHARE_MEDIA platform) {
								}

								@Override
								public void onComplete(Bundle value,
										SHARE_MEDIA platform) {
									((Button) v).setText("取消绑定");
									v.setTag("tencent_unbind");
									Toast.makeText(AccountActivity.this, "绑定成功",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError(
										SocializeException e, SHARE_MEDIA platform) {
									Toast.makeText(AccountActivity.this, "绑定失败",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onStart(SHARE_MEDIA platform) {
								}
							});
				}
			}
			//qq空间授权登录
			if (str.contains("qzone")) {
				if (str.contains("unbind")) {
					// Same unbind flow, resetting the tag to qzone_bind on completion.
					controller.deleteOauth(AccountActivity.this, SHARE_MEDIA.QZONE,
							new SocializeListeners.SocializeClientListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status,
										SocializeEntity entity) {
									((Button) v).setText("绑定");
									v.setTag("qzone_bind");
								}

							});
				} else {
					// This handler is the only one built with the activity as a constructor
					// argument.
					controller.getConfig().setSsoHandler(
							new QZoneSsoHandler(AccountActivity.this));
					controller.doOauthVerify(AccountActivity.this, SHARE_MEDIA.QZONE,
							new SocializeListeners.UMAuthListener() {
								@Override
								public void onCancel(SHARE_MEDIA platform) {
								}

								@Override
								public void onComplete(Bundle value,
										SHARE_MEDIA platform) {
									((Button) v).setText("取消绑定");
									v.setTag("qzone_unbind");
									Toast.makeText(AccountActivity.this, "绑定成功",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError(
										SocializeException e, SHARE_MEDIA platform) {
									Toast.makeText(AccountActivity.this, "绑定失败",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onStart(SHARE_MEDIA platform) {
								}
							});
				}
			}
			//人人网授权登录
			if (str.contains("renren")) {
				if (str.contains("unbind")) {
					// Same unbind flow, resetting the tag to renren_bind on completion.
					controller.deleteOauth(AccountActivity.this, SHARE_MEDIA.RENREN,
							new SocializeListeners.SocializeClientListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status,
										SocializeEntity entity) {
									((Button) v).setText("绑定");
									v.setTag("renren_bind");
								}

							});
				} else {
					// Unlike the other three platforms, no SSO handler is set before authorizing
					// here.
					controller.doOauthVerify(AccountActivity.this, SHARE_MEDIA.RENREN,
							new SocializeListeners.UMAuthListener() {
								@Override
								public void onCancel(SHARE_MEDIA platform) {
								}

								@Override
								public void onComplete(Bundle value,
										SHARE_MEDIA platform) {
									((Button) v).setText("取消绑定");
									v.setTag("renren_unbind");
									Toast.makeText(AccountActivity.this, "绑定成功",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError(
										SocializeException e, SHARE_MEDIA platform) {
									Toast.makeText(AccountActivity.this, "绑定失败",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onStart(SHARE_MEDIA platform) {
								}
							});
				}
			}
		}
	};



	/**
	 * Repeats onCreate's header fill so a login made in UserLoginActivity appears on return.
	 * Unlike onCreate, it also resets the icon to the default when no icon is saved.
	 */
	protected void onResume() {
		super.onResume();
		Users userstate = UserPreferences
				.getUserInfo(AccountActivity.this);
		if (userstate != null) {
			// 用户登录标志
			if (TextUtils.isEmpty(userstate.getUserPwd())
					&& TextUtils.isEmpty(userstate.getQqSinaFlag().toString()
							.trim())) {

			} else {
				if (!TextUtils.isEmpty(userstate.getUserName())) {
					userName.setText(userstate.getUserName().toString());
					userState.setText(R.string.user_online);
				}
				if (!TextUtils.isEmpty(userstate.getUserIcon())) {
					int userid = Integer.parseInt(userstate.getUserIcon());
					String strIcon = "http://passport.news-portal.example/images/avatars/"
							+ userid / 1000 + "/" + userid + "_medium.jpg";
					ImageManager2.from(this).displayImage(userIcon,
							strIcon, R.drawable.default_small_profile_bg);// 后台下载, 不在主线程
				} else {
					userIcon.setImageResource(R.drawable.telnevan_icon);
				}
			}
		}

		// These analytics and push calls pair with the ones in onPause.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	// 设置回调，用于将操作的结果通知到回调中
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*
		 * 当用户进行了授权，会跳到此处，根据申请的授权的requestcode，
		 * 选择相应的sso对象的authorizeCallBack，将结果传给友盟SDK的对应的回调中
		 */
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(
				requestCode);
		// Results whose request code has no registered handler are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	protected void onPause() {
		super.onPause();
		// These calls pair with the analytics and push calls in onResume.
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();

	}

}
