/*
 * Drives the account flows end to end through real activities on the launched app. Each test
 * starts from Host.launch. The helpers pop the next started intent, check its target and build
 * that activity, and they poll with a 30 s limit for work done on background threads. Results are
 * read from saved UserPreferences, toasts and dialogs, and from TelneVanActivity's static
 * userName, userIcon and slidingMenu. The login, logout and third-party passes repeat the same
 * checks: saved user, menu name, and the welcome toast.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.services.DownloadCollectNews;
import com.telnevan.newsclient.util.UserPreferences;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 登录、注册、QQ/新浪登录、注销、帐号绑定 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The base address the register and third-party WebViews must load; page() also fetches it
	 * directly to read the links.
	 */
	static final String PASSPORT = "http://passport.newsportal.example";
	TelneVanActivity main;

	@Before
	public void setUp() {
		main = Host.launch();
	}

	/**
	 * Each call takes one intent off the source activity's started queue, so calls must match the
	 * order in which activities were started.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * The right-menu header opens login when nobody is logged in and a logout confirm dialog when
	 * someone is.
	 */
	static View header() {
		return TelneVanActivity.slidingMenu.getMenu().findViewById(R.id.main_right_menu_login);
	}

	static void until(Callable<Boolean> c) {
		assertTrue(Host.idleUntil(c, 30000));
	}

	/**
	 * The caller must already have made from start UserLoginActivity, usually through a header
	 * click.
	 */
	static UserLoginActivity typeAndLogin(Activity from, String name, String pwd) {
		UserLoginActivity login = follow(from, UserLoginActivity.class);
		((EditText) login.findViewById(R.id.user_login_name)).setText(name);
		((EditText) login.findViewById(R.id.user_login_pwd)).setText(pwd);
		login.findViewById(R.id.btn_user_login).performClick();
		return login;
	}

	/** 登录成功: 保存用户, 右菜单显示名字与头像并欢迎, 启动 DownloadCollectNews, 关闭登录页 */
	static void logInFromMenu(Activity main, String name, String pwd) {
		header().performClick();
		final UserLoginActivity login = typeAndLogin(main, name, pwd);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// Runs main-thread work queued while the login page finished, before the checks below.
		Host.idle(100);
		Users u = UserPreferences.getUserInfo(main);
		assertEquals(name, u.getUserName());
		assertFalse(u.getUserPwd().isEmpty());
		// The saved icon value must parse as an integer; a value that does not parse throws
		// NumberFormatException.
		assertTrue(Integer.parseInt(u.getUserIcon()) > 1);
		assertEquals(name, TelneVanActivity.userName.getText().toString());
		assertEquals("欢迎您 :)", ShadowToast.getTextOfLatestToast());
		// A drawable not built from a resource reports -1, so this waits until the icon has been
		// replaced by a downloaded image.
		until(() -> shadowOf(TelneVanActivity.userIcon.getDrawable()).getCreatedFromResId() == -1); // 头像在后台下载
		assertEquals(-1, shadowOf(TelneVanActivity.userIcon.getDrawable()).getCreatedFromResId());
		assertStarted(DownloadCollectNews.class);
	}

	/**
	 * This drains the started-service queue until a match; non-matching intents are thrown away,
	 * so a later call can't find them.
	 */
	static Intent assertStarted(Class<?> service) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// 隐式 intent: 像 Android 一样按清单的 intent-filter 找服务
			ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveService(i, 0);
			if (r != null && service.getName().equals(r.serviceInfo.name))
				return i;
		}
		throw new AssertionError(service.getSimpleName() + " not started");
	}

	@Test
	public void logInFromTheRightMenu() {
		// The interceptor is added before logging in so that the login request's scheme is
		// recorded; exactly one request, over https, is expected.
		List<String> schemes = Host.schemes("FastCheck_Login");
		logInFromMenu(main, "测试用户", "abc123");
		assertEquals(Arrays.asList("https"), schemes); // 用户名和密码走 https
	}

	@Test
	public void wrongOrEmptyCredentialsAreRefused() {
		header().performClick();
		final UserLoginActivity login = typeAndLogin(main, "telnevan", "654321");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(login.isFinishing());
		// A failed login leaves the stored password empty.
		assertEquals("", UserPreferences.getUserInfo(main).getUserPwd());
		assertEquals(main.getString(R.string.my_account), TelneVanActivity.userName.getText().toString());

		// 空的用户名或密码: 提示, 不发请求 (没有 "正在登录..." 对话框)
		ShadowDialog.reset();
		EditText name = (EditText) login.findViewById(R.id.user_login_name);
		EditText pwd = (EditText) login.findViewById(R.id.user_login_pwd);
		// A single space counts as an empty name.
		name.setText(" ");
		login.findViewById(R.id.btn_user_login).performClick();
		assertEquals(main.getString(R.string.user_name_isempty), ShadowToast.getTextOfLatestToast());
		name.setText("telnevan");
		pwd.setText("");
		login.findViewById(R.id.btn_user_login).performClick();
		assertEquals(main.getString(R.string.user_pwd_isempty), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	static String page(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter makes the whole stream one token; an empty body would make next
			// throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** 注册页; QQ、新浪登录页, 在那里登录后同样登录 */
	@Test
	public void registerAndThirdPartyLogIn() throws Exception {
		header().performClick();
		UserLoginActivity login = follow(main, UserLoginActivity.class);
		login.findViewById(R.id.btn_user_register).performClick();
		UserRegisterActivity reg = follow(login, UserRegisterActivity.class);
		WebView regWeb = (WebView) reg.findViewById(R.id.user_reg_web);
		assertEquals(PASSPORT + "/appuserreg.htm", shadowOf(regWeb).getLastLoadedUrl());
		assertTrue(page(PASSPORT + "/appuserreg.htm").contains("name=\"username\""));

		int[] buttons = { R.id.btn_login_qq, R.id.btn_login_sina };
		// Each row matches the button at the same index: the page path, the expected user name and
		// the login flag.
		String[][] ways = { { "/qq/qqlogin.aspx?laiyuanapp=1", "QQ网友", "qq" }, { "/weibo/wap_sinaweibo.aspx", "微博网友", "sina" } };
		for (int w = 0; w < 2; w++) {
			String[] way = ways[w];
			// After the first pass the user is logged in, so the header now shows the logout
			// dialog; confirming it and clicking again reopens login.
			if (login.isFinishing()) {
				header().performClick();
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Host.idle(100);
				header().performClick();
				login = follow(main, UserLoginActivity.class);
			}
			login.findViewById(buttons[w]).performClick();
			UserloginByQQActivity third = follow(login, UserloginByQQActivity.class);
			WebView web = (WebView) third.findViewById(R.id.out_link_web);
			assertEquals(PASSPORT + way[0], shadowOf(web).getLastLoadedUrl());
			// 通行证页面上的授权链接 (JavaScript 与网页跳转不在 Robolectric 的 WebView 里运行)
			Matcher m = Pattern.compile("href=\"([^\"]*loginok[^\"]*)\"").matcher(page(PASSPORT + way[0]));
			assertTrue(m.find());
			String ok = m.group(1).replace("&amp;", "&");
			// The client is called directly with that link and must report it handled, which
			// completes the login.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ok));
			Host.idle(500);
			assertTrue(third.isFinishing());
			assertTrue(login.isFinishing());
			Users u = UserPreferences.getUserInfo(main);
			assertEquals(way[1], u.getUserName());
			assertEquals(way[2], u.getLoginflag());
			assertFalse(u.getQqSinaFlag().isEmpty());
			assertEquals(way[1], TelneVanActivity.userName.getText().toString());
			assertEquals("欢迎您 :)", ShadowToast.getTextOfLatestToast());
			// The sina pass does not check the service queue.
			if (way[2].equals("qq")) // 首次登录
				assertStarted(DownloadCollectNews.class);
		}
	}

	/** 注销 (右菜单头): 用户清除, 菜单又显示我的账号, 收藏页又要求登录 */
	@Test
	public void logOutFromTheRightMenu() {
		logInFromMenu(main, "telnevan", "123456");
		header().performClick();
		// While logged in, the header starts no activity and only shows the confirm dialog.
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		Users u = UserPreferences.getUserInfo(main);
		assertEquals("", u.getUserPwd());
		assertEquals("", u.getQqSinaFlag());
		assertEquals(main.getString(R.string.my_account), TelneVanActivity.userName.getText().toString());
		// 再点菜单头: 去登录
		header().performClick();
		follow(main, UserLoginActivity.class);
		// 收藏页: 显示登录按钮, 不同步
		Activity collect = openMenuItem(main, R.string.menu_collect, CollectNewsList.class);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.login_collect_server).getVisibility());
	}

	static <T extends Activity> T openMenuItem(Activity main, int title, Class<T> cls) {
		clickMenuItem(main, title);
		return follow(main, cls);
	}

	/**
	 * Unlike Host.clickMenu, this matches the row's displayed text against the string resource.
	 */
	static void clickMenuItem(Activity main, int title) {
		ListView list = (ListView) TelneVanActivity.slidingMenu.getMenu().findViewById(R.id.main_right_menu_list);
		String text = main.getString(title);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View item = row.findViewById(R.id.menu_title);
			if (text.equals(((android.widget.TextView) item).getText().toString())) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * A fresh row is built on each call, so it shows the adapter's current state and not an old
	 * view.
	 */
	static Button bindButton(ListView list, int i) {
		return (Button) list.getAdapter().getView(i, null, list).findViewById(R.id.account_button);
	}

	/** 设置 → 帐号: 状态, 绑定/解绑四个平台, 在此登录与注销 */
	@Test
	public void accountScreenBindsAndLogsInAndOut() {
		SettingActivity setting = openMenuItem(main, R.string.menu_setting, SettingActivity.class);
		@SuppressWarnings("deprecation")
		Preference account = ((PreferenceActivity) setting).findPreference("account");
		account.getOnPreferenceClickListener().onPreferenceClick(account);
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<AccountActivity> ctl = Robolectric.buildActivity(AccountActivity.class, next).setup();
		AccountActivity acc = ctl.get();
		Button state = (Button) acc.findViewById(R.id.loginuser_state);
		assertEquals(acc.getString(R.string.user_noline), state.getText().toString());

		ListView list = acc.getListView();
		// The array order must match the list rows 0 to 3.
		SHARE_MEDIA[] media = { SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN };
		for (int i = 0; i < media.length; i++) {
			Button b = bindButton(list, i);
			assertEquals("绑定", b.getText().toString());
			b.performClick();
			Host.idle(100);
			assertEquals("取消绑定", b.getText().toString());
			assertTrue(UMInfoAgent.isOauthed(acc, media[i]));
			// A newly built row must agree with the clicked button.
			assertEquals("取消绑定", bindButton(list, i).getText().toString());
		}
		// Only the first row is unbound; the last platform must stay bound.
		Button sina = bindButton(list, 0);
		sina.performClick();
		Host.idle(100);
		assertEquals("绑定", sina.getText().toString());
		assertFalse(UMInfoAgent.isOauthed(acc, SHARE_MEDIA.SINA));
		assertTrue(UMInfoAgent.isOauthed(acc, SHARE_MEDIA.RENREN));

		// 登录: 回到帐号页显示用户
		state.performClick();
		// Pausing here and resuming after login mirrors leaving and coming back to the account
		// screen; the checks that follow depend on that resume.
		ctl.pause();
		final UserLoginActivity login = typeAndLogin(acc, "telnevan", "123456");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		ctl.resume();
		assertEquals("telnevan", ((android.widget.TextView) acc.findViewById(R.id.loginuser_name)).getText().toString());
		assertEquals(acc.getString(R.string.user_online), state.getText().toString());
		assertEquals("telnevan", TelneVanActivity.userName.getText().toString());
		// 注销
		state.performClick();
		Host.idle(100);
		assertEquals(acc.getString(R.string.user_noline), state.getText().toString());
		assertEquals("", UserPreferences.getUserInfo(acc).getUserPwd());
		assertEquals(main.getString(R.string.my_account), TelneVanActivity.userName.getText().toString());
		// The icon view still has a drawable after logout.
		assertTrue(((ImageView) acc.findViewById(R.id.loginuser_icon)).getDrawable() != null);
	}
}
