/*
 * Robolectric tests that drive the article comment screen from end to end. openFromList opens the
 * screen by clicking the largest comment count in the latest-news list, and open waits until both
 * child pages, newest and hot, have loaded their HTML assets. Robolectric does not run JavaScript,
 * so the tests play the page's part by calling the "comments" bridge object through reflection.
 * Bridge results are compared with the server responses fetched directly through HttpDownloader,
 * so the assertions check that the app passes server data to the page unchanged. The static
 * helpers are also imported by CommentsTabJobsTest, and every wait goes through Host.idleUntil
 * with a 30 second limit.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.logic.CommentsHelper;
import com.telnevan.newsclient.util.HttpDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

	/** 页面 JS 通过 comments 桥调用的方法 (Robolectric 不跑 JS, 替页面调用) */
	static Object js(Activity a, String name, Object... args) throws Exception {
		// The newest and hot pages both use this view id, so the activity passed in decides which
		// WebView's bridge is used.
		WebView w = (WebView) a.findViewById(R.id.commentWebView);
		Object bridge = shadowOf(w).getJavascriptInterface("comments");
		assertNotNull("no comments bridge on " + a, bridge);
		// Methods are matched by name and argument count only, and the first public match wins, so
		// overloads with the same count are not told apart. Method.invoke unboxes arguments such
		// as 0 for int parameters.
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				// Without setAccessible, a public method declared on a non-public bridge class
				// cannot be invoked by reflection.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		throw new AssertionError("bridge has no " + name);
	}

	/**
	 * Returns null until the page's WebView has loaded something, and the waits treat that null as
	 * "not ready yet".
	 */
	static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.commentWebView)).getLastLoadedUrl();
	}

	/**
	 * Fails the test instead of hanging when the condition is still false after 30 seconds.
	 */
	static void waitFor(Callable<Boolean> c) {
		assertTrue(Host.idleUntil(c, 30000));
	}

	/** 主界面 → 最新列表 → 点评论数最多的一条新闻的评论数 → CommentNewsActivity */
	static CommentNewsActivity openFromList() {
		final TelneVanActivity main = Host.launch();
		final Activity list = Host.child(Host.child(main, "tabActivity"), "0");
		final List<View> counts = new ArrayList<View>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				counts.clear();
				collect(list.getWindow().getDecorView(), R.id.comments, counts);
				// Waits until more than three count views exist, so the search for the largest
				// count has several rows to compare.
				return counts.size() > 3;
			}
		});
		// Only a strictly greater count replaces the current pick, so ties keep the earliest view:
		// counts 5, 9, 9 pick the second view. A count text that is not a number makes parseInt
		// throw.
		View most = counts.get(0);
		for (View v : counts)
			if (Integer.parseInt(((TextView) v).getText().toString()) > Integer.parseInt(((TextView) most).getText().toString()))
				most = v;
		most.performClick();
		// The list is a child inside the main activity, so the started intent is recorded on the
		// main activity.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentNewsActivity.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	static CommentNewsActivity open(Intent intent) {
		// setup() runs create, start and resume. The group then hosts the child activities
		// "comm_new" and "comm_hot", and both must have loaded a URL before the group is returned.
		CommentNewsActivity group = Robolectric.buildActivity(CommentNewsActivity.class, intent).setup().get();
		final Activity nw = Host.child(group, "comm_new"), hot = Host.child(group, "comm_hot");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loaded(nw) != null && loaded(hot) != null;
			}
		});
		return group;
	}

	/**
	 * Depth-first walk that adds every view carrying the id, the root included, in tree order.
	 */
	static void collect(View v, int id, List<View> out) {
		if (v.getId() == id)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	static String get(String query) {
		// Fetches the comments endpoint directly, outside the UI, to get the text each bridge
		// result must equal.
		return HttpDownloader.download(RuntimeEnvironment.getApplication(), "http://m.newsportal.example/app/comments.aspx?" + query);
	}

	/**
	 * Returns the first entry in "All" whose rid matches, or null when none does, so callers that
	 * chain getInt fail with a NullPointerException on a missing rid.
	 */
	static JSONObject byRid(String clist, int rid) throws Exception {
		JSONArray all = new JSONObject(clist).getJSONArray("All");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("rid") == rid)
				return all.getJSONObject(i);
		return null;
	}

	static void waitGcs(final Activity a, final String part) throws Exception {
		boolean ok = Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll calls gcs again, which is why the page must have loaded first. The
				// check is a plain substring test on the JSON text.
				return loaded(a) != null && String.valueOf(js(a, "gcs")).contains(part);
			}
		}, 30000);
		// Calls gcs once more so that a failure message shows the page's current content.
		assertTrue(part + " not in " + js(a, "gcs"), ok);
	}

	/** 评论数 → 最新/热门两页, 各自是这篇新闻在服务器上的评论; 长按页签重新加载 */
	@Test
	public void articleCommentsOpenWithNewestAndHotPages() throws Exception {
		CommentNewsActivity group = openFromList();
		Activity nw = Host.child(group, "comm_new"), hot = Host.child(group, "comm_hot");
		assertEquals("file:///android_asset/comment.html", loaded(nw));
		assertEquals("file:///android_asset/comment_hot.html", loaded(hot));
		String tid = group.newsid;
		String page = (String) js(nw, "gcs");
		assertTrue(page, page.contains("\"tid\":" + tid));
		// The newest page must equal server page 1 for this tid, and the hot page must equal the
		// hot=1 response.
		assertEquals(get("tid=" + tid + "&page=1"), page);
		assertEquals(get("tid=" + tid + "&hot=1"), js(hot, "gcs"));
		// 热门页评论里的链接用浏览器打开
		WebView w = (WebView) hot.findViewById(R.id.commentWebView);
		// Calls the WebView client directly, as if the page had followed a link. The app is
		// expected to start an activity whose data is that URL.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://news.portal.example/about.htm");
		assertEquals("http://news.portal.example/about.htm", shadowOf(hot).getNextStartedActivity().getDataString());

		// 别人刚发的评论, 支持一次: 长按 最新/热门 才出现
		String text = "长按刷新出现的评论" + System.nanoTime();
		// Posting through CommentsHelper goes around the open pages, so neither page is told that
		// a new comment exists.
		assertEquals("发表成功！", new CommentsHelper(nw).PostComments(nw, Integer.parseInt(tid), 0, text));
		// Newest comments come first, so entry 0 of page 1 is taken to be the comment just posted.
		int rid = new JSONObject(get("tid=" + tid + "&page=1")).getJSONArray("All").getJSONObject(0).getInt("rid");
		new CommentsHelper(nw).PostVote(nw, Integer.parseInt(tid), rid, "support");
		Host.idle(500);
		// After half a second the newest page still lacks the text, which shows that it does not
		// reload by itself.
		assertFalse(String.valueOf(js(nw, "gcs")).contains(text));
		// Long clicks on the two tab buttons are what make each page fetch its comments again.
		group.findViewById(R.id.btn_comm_new).performLongClick();
		group.findViewById(R.id.btn_comm_hot).performLongClick();
		waitGcs(nw, text);
		waitGcs(hot, text);
	}

	/** 发表评论: 少于5个字被拒; 够长的经 javascript:Post 交给页面, 页面回调 Post, 重新加载后出现; 未发出的草稿按新闻保存 */
	@Test
	public void postCommentAndKeepDraftPerArticle() throws Exception {
		CommentNewsActivity group = openFromList();
		Intent intent = group.getIntent();
		Activity nw = Host.child(group, "comm_new");
		EditText box = (EditText) nw.findViewById(R.id.commentstr);
		// The picture submit button opens the bottom input panel.
		nw.findViewById(R.id.commentpicsubmit).performClick();
		assertEquals(View.VISIBLE, nw.findViewById(R.id.bottom_panel).getVisibility());

		// Four characters is below the five-character minimum, so submit shows the word-limit
		// toast and the page keeps its asset URL.
		box.setText("四个字啊");
		nw.findViewById(R.id.commentsubmit).performClick();
		assertEquals(nw.getString(R.string.comment_words_limit), ShadowToast.getTextOfLatestToast());
		assertEquals("file:///android_asset/comment.html", loaded(nw));

		// The single quote tests escaping in the javascript: URL, and the nanoTime suffix keeps
		// the text unique across runs.
		String text = "这条评论够长了'" + System.nanoTime();
		nw.findViewById(R.id.commentpicsubmit).performClick();
		box.setText(text);
		nw.findViewById(R.id.commentsubmit).performClick();
		// The text reaches the page as a loaded javascript: URL, with ' written as \' inside the
		// quoted argument.
		assertEquals("javascript:Post('" + text.replace("'", "\\'") + "')", loaded(nw));
		assertEquals(View.GONE, nw.findViewById(R.id.bottom_panel).getVisibility());
		// The first argument, 0, is the rid the page passes for a comment that replies to nothing,
		// as in the reply test's call with a real rid.
		js(nw, "Post", 0, text); // comment.html 的 Post(text) 这样回调
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
		waitGcs(nw, text);

		// 草稿: 发表后再写一条不发就返回, 同一篇新闻再打开时还在, 另一篇没有
		nw.findViewById(R.id.commentpicsubmit).performClick();
		// A successful post clears the input box.
		assertEquals("", ((EditText) nw.findViewById(R.id.commentstr)).getText().toString());
		((EditText) nw.findViewById(R.id.commentstr)).setText("还没写完的草稿");
		// Back with unsent text finishes the whole group, and the text is kept as the draft for
		// this article.
		nw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(group.isFinishing());
		// Reopens with the same intent, so the newsid and the saved draft are the same.
		nw = Host.child(open(intent), "comm_new");
		nw.findViewById(R.id.commentpicsubmit).performClick();
		assertEquals("还没写完的草稿", ((EditText) nw.findViewById(R.id.commentstr)).getText().toString());
		// Subtracting one from newsid gives a different article, whose box must be empty.
		Intent other = new Intent(intent).putExtra("newsid", String.valueOf(Integer.parseInt(group.newsid) - 1));
		nw = Host.child(open(other), "comm_new");
		nw.findViewById(R.id.commentpicsubmit).performClick();
		assertEquals("", ((EditText) nw.findViewById(R.id.commentstr)).getText().toString());
	}

	/** 页面 JS 的桥方法在 WebView 的 JavaBridge 线程上跑 (没有 Looper): 发表和提示不崩, 回到主线程显示 */
	@Test
	public void postFromTheBridgeThread() throws Exception {
		final Activity nw = Host.child(openFromList(), "comm_new");
		final String text = "桥线程上发的评论" + System.nanoTime();
		// The one-element array lets the anonymous thread hand an exception back to the test
		// thread.
		final Exception[] failed = new Exception[1];
		// A plain thread has no Looper, so a bridge method that built toasts or handlers directly
		// on it would throw.
		Thread bridge = new Thread("JavaBridge") {
			public void run() {
				try {
					js(nw, "Post", 0, text);
					js(nw, "ShowInfo", "提示一下");
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		};
		bridge.start();
		bridge.join();
		assertEquals(null, failed[0]);
		// The idle runs whatever the bridge methods posted to the main thread.
		Host.idle(100);
		assertEquals("提示一下", ShadowToast.getTextOfLatestToast());
		// The latest toast is ShowInfo's, so the success toast is checked among all toasts shown.
		assertTrue(ShadowToast.showedToast("发表成功！"));
		waitGcs(nw, text);
	}

	/** 回复 (热门页的输入框), 支持/反对, 举报, 下一页 */
	@Test
	public void replyVoteReportAndNextPage() throws Exception {
		final CommentNewsActivity group = openFromList();
		final String tid = group.newsid;
		Activity hot = Host.child(group, "comm_hot");
		// Entry 0 of the hot page is the comment that gets replied to.
		JSONObject first = new JSONObject((String) js(hot, "gcs")).getJSONArray("All").getJSONObject(0);
		int rid = first.getInt("rid");

		// This is the call the page makes when its reply button is pressed. The panel appears
		// asynchronously, so the test waits for it.
		js(hot, "ShowCommentButton"); // 页面上点 回复
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.child(group, "comm_hot").findViewById(R.id.bottom_panel).getVisibility() == View.VISIBLE;
			}
		});
		String text = "回复一下楼上" + System.nanoTime();
		((EditText) hot.findViewById(R.id.commentstr)).setText(text);
		hot.findViewById(R.id.commentsubmit).performClick();
		// The text has no quote, so it appears in the URL unescaped.
		assertEquals("javascript:Post('" + text + "')", loaded(hot));
		js(hot, "Post", rid, text); // 页面记着被回复的 rid
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
		// Only the newest page is reloaded. The reply must be its first entry, with a "quote"
		// object holding the rid replied to.
		group.findViewById(R.id.btn_comm_new).performLongClick();
		final Activity nw = Host.child(group, "comm_new");
		waitGcs(nw, text);
		JSONObject reply = new JSONObject((String) js(nw, "gcs")).getJSONArray("All").getJSONObject(0);
		assertEquals(text, reply.getString("content"));
		assertEquals(rid, reply.getJSONObject("quote").getInt("rid"));

		// 支持, 反对
		int support = byRid(get("tid=" + tid + "&page=1"), rid).getInt("support"),
				oppose = byRid(get("tid=" + tid + "&page=1"), rid).getInt("oppose");
		// One support and two opposes are sent for the same rid, and the server counts must rise
		// by exactly 1 and 2, so every repeated vote counts.
		js(nw, "PostVote", rid, "support");
		js(nw, "PostVote", rid, "oppose");
		js(nw, "PostVote", rid, "oppose");
		JSONObject now = byRid(get("tid=" + tid + "&page=1"), rid);
		assertEquals(support + 1, now.getInt("support"));
		assertEquals(oppose + 2, now.getInt("oppose"));

		// 举报
		js(nw, "PostReport", rid);
		// The report result arrives asynchronously, as a toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "举报成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// 下一页: rid 小于 minrid 的; 没有更多时 ""
		JSONArray all = new JSONObject(get("tid=" + tid + "&page=1")).getJSONArray("All");
		// minrid returns comments older than the given rid. Starting below the second entry should
		// return the rest of page 1: with 20 entries, 18 are returned.
		int mid = all.getJSONObject(1).getInt("rid"), last = all.getJSONObject(all.length() - 1).getInt("rid");
		String next = (String) js(nw, "getNextComments", tid, String.valueOf(mid));
		assertEquals(get("tid=" + tid + "&minrid=" + mid), next);
		assertEquals(all.length() - 2, new JSONObject(next).getJSONArray("All").length());
		// Below the oldest rid there is nothing more, and the bridge returns "" rather than JSON.
		assertEquals("", js(nw, "getNextComments", tid, String.valueOf(last)));
	}
}
