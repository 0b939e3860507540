/*
 * Robolectric tests of the comments tab in the bottom bar: the day and week hot lists, the
 * login-gated "my" page with its paging, the unread-reply badge, and the HTTPS request for my
 * comments. Pages are reached by clicking the static main-tab GridView and then looking up
 * children with Host.child. Bridge calls reuse the js, loaded and waitFor helpers of
 * CommentJobsTest. A reply is posted to the server over raw HTTP so that the badge can be checked
 * against MyCommentsHelper's unread count.
 */
package com.telnevan.newsclient.ui;

import static com.telnevan.newsclient.ui.CommentJobsTest.js;
import static com.telnevan.newsclient.ui.CommentJobsTest.loaded;
import static com.telnevan.newsclient.ui.CommentJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.logic.MyCommentsHelper;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.HttpDownloader;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.view.BadgeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommentsTabJobsTest {

	/** 点底部第 index 个页签 */
	static Activity tab(TelneVanActivity main, int index) {
		// mainTabGV is a static field of TelneVanActivity. The click passes index as both the
		// position and the id.
		GridView gv = TelneVanActivity.mainTabGV;
		gv.performItemClick(gv.getChildAt(index), index, index);
		// The short idle lets the tab switch finish before the tab's child activity is looked up.
		Host.idle(200);
		return Host.child(main, "tabActivity");
	}

	static void waitLoaded(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loaded(a) != null;
			}
		});
	}

	/**
	 * Depth-first search that returns the first BadgeView in the tree, or null when there is none.
	 */
	static BadgeView badge(View v) {
		if (v instanceof BadgeView)
			return (BadgeView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				BadgeView b = badge(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	/** 今日/一周: 当天/一周里支持最多的评论; 点原文打开那篇新闻 */
	@Test
	public void dayAndWeekListHotCommentsAndOpenTheirArticle() throws Exception {
		TelneVanActivity main = Host.launch();
		Activity comments = tab(main, 3);
		assertTrue(comments instanceof CommentsMainActivity);
		Activity day = Host.child(comments, "comm_day"), week = Host.child(comments, "comm_week");
		waitLoaded(day);
		waitLoaded(week);
		assertEquals("file:///android_asset/comments_hot.html", loaded(day));
		assertEquals("file:///android_asset/comments_hot.html", loaded(week));
		String d = (String) js(day, "gcs"), w = (String) js(week, "gcs");
		// The day list must equal the day=1 response and the week list the day=7 response.
		assertEquals(HttpDownloader.download(day, "http://m.newsportal.example/app/HotComments.aspx?day=1"), d);
		assertEquals(HttpDownloader.download(day, "http://m.newsportal.example/app/HotComments.aspx?day=7"), w);
		// A week covers more comments than a day, so its count must be larger.
		assertTrue(new JSONObject(w).getInt("count") > new JSONObject(d).getInt("count"));

		String tid = String.valueOf(new JSONObject(w).getJSONArray("All").getJSONObject(0).getInt("tid"));
		// LookNewsSource is the bridge call behind the source-article link. It must start
		// NewsDetailActivity with the tid as the "news_id" extra.
		js(week, "LookNewsSource", tid);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(tid, open.getStringExtra("news_id"));
		// Building the detail activity from that intent checks that it accepts the extra and does
		// not finish itself.
		assertFalse(Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get().isFinishing());
	}

	/** 我的: 未登录时提示登录, 点它去登录; 登录后一页页列出我的评论; 有新回复时页签上有红点, 打开我的清零 */
	@Test
	public void myCommentsNeedLoginThenPageAndBadge() throws Exception {
		final TelneVanActivity main = Host.launch();
		Activity comments = tab(main, 3);
		final Activity my = Host.child(comments, "comm_month");
		assertEquals(View.VISIBLE, my.findViewById(R.id.not_login_flag).getVisibility());
		// Before login, the login prompt shows and the badge is hidden.
		assertEquals(View.GONE, badge(comments.getWindow().getDecorView()).getVisibility());

		my.findViewById(R.id.not_login_flag).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		// Robolectric only records started activities, so the login activity is built by hand from
		// the recorded intent.
		final UserLoginActivity la = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
		((EditText) la.findViewById(R.id.user_login_name)).setText("telnevan");
		((EditText) la.findViewById(R.id.user_login_pwd)).setText("123456");
		la.findViewById(R.id.btn_user_login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return la.isFinishing();
			}
		});
		// 登录页关闭, 主界面回到前台, 我的 页 onResume 重新加载
		ReflectionHelpers.callInstanceMethod(main, "onPause");
		ReflectionHelpers.callInstanceMethod(main, "onResume");
		waitLoaded(my);
		assertEquals("file:///android_asset/my_comment.html", loaded(my));
		JSONObject p1 = new JSONObject((String) js(my, "gcs"));
		// More than ten comments in total guarantees a second page, and the first page holds
		// exactly ten.
		assertTrue(p1.getInt("count") > 10);
		JSONArray a1 = p1.getJSONArray("All");
		assertEquals(10, a1.length());
		JSONArray a2 = new JSONObject((String) js(my, "NextPageComments", "2")).getJSONArray("All");
		// Page 2 starts below the last rid of page 1, so the pages run in falling rid order.
		assertTrue(a2.getJSONObject(0).getInt("rid") < a1.getJSONObject(9).getInt("rid"));

		// 有人回复了我的评论
		JSONObject mine = a1.getJSONObject(0);
		// Posts a reply to my own newest comment straight to the server, outside the app, as
		// another user would.
		HttpURLConnection c = (HttpURLConnection) new URL("https://m.newsportal.example/app/PostComments.aspx").openConnection();
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		o.write(("tid=" + mine.getInt("tid") + "&rid=" + mine.getInt("rid") + "&content=" + URLEncoder.encode("回复你的评论", "UTF-8")).getBytes("UTF-8"));
		o.close();
		assertEquals(200, c.getResponseCode());
		// A non-"0" unread count from the server is what the badge must show.
		final String unread = MyCommentsHelper.getCommentsReplyNums(main);
		assertNotEquals("0", unread);

		tab(main, 0);
		// Leaving the tab and coming back makes the comments tab show the unread count from the
		// server.
		comments = tab(main, 3);
		final BadgeView badge = badge(comments.getWindow().getDecorView());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(unread, badge.getText().toString());
		// Opening "my" hides the badge at once, and the server's unread count reaches "0" later.
		comments.findViewById(R.id.btn_my_comm).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "0".equals(MyCommentsHelper.getCommentsReplyNums(main));
			}
		});
	}

	/** 我的 页打开时只建一次: 第一次 onResume 不重跑 onCreate */
	@Test
	public void myPageIsBuiltOnceWhenOpened() {
		Host.launch();
		// Only create is run here, and the login flag view is kept. After start and resume, the
		// same view instance must still be found, which shows that onCreate did not run again.
		ActivityController<CommentsMyActivity> my = Robolectric.buildActivity(CommentsMyActivity.class).create();
		View flag = my.get().findViewById(R.id.not_login_flag);
		my.start().resume();
		assertSame(flag, my.get().findViewById(R.id.not_login_flag));
	}

	/** 右侧菜单 我的评论 → 评论页签的 我的 */
	@Test
	public void rightMenuMyCommentsOpensMyPage() {
		TelneVanActivity main = Host.launch();
		Host.clickMenu(R.string.menu_mycomment);
		Host.idle(500);
		Activity comments = Host.child(main, "tabActivity");
		assertTrue(comments instanceof CommentsMainActivity);
		// Page 2 of the view pager is the "my" page.
		assertEquals(2, CommentsMainActivity.mViewPager.getCurrentItem());
	}

	/** 我的评论的请求带着用户名和密码, 走 https */
	@Test
	public void myCommentsAreAskedOverHttps() throws Exception {
		Host.startServers();
		Users u = new Users();
		u.setUserName("telnevan");
		u.setUserPwd("123456");
		// Empty flags stand for a plain username and password login.
		u.setQqSinaFlag("");
		u.setLoginflag("");
		UserPreferences.saveUserInfo(RuntimeEnvironment.getApplication(), u);
		// The list is checked after the request: it must hold exactly one scheme, https, for
		// requests to mycomments.aspx.
		List<String> schemes = Host.schemes("mycomments.aspx");
		assertTrue(MyCommentsHelper.getMyComments(RuntimeEnvironment.getApplication(), 1).contains("\"All\""));
		assertEquals(Arrays.asList("https"), schemes);
	}
}
