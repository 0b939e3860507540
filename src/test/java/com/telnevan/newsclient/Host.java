/*
 * Static helpers that run the app under Robolectric the way a device would. They start the stub
 * servers, switch off the sandbox flag, create MainService, run the splash screen into the main
 * screen, advance the main looper and click the right-hand menu. launch chains these steps in a
 * fixed order. The services list ties mainService to endProcess, so that a finished test's
 * MainService threads are stopped and joined before the next test's application is built. schemes
 * and clickMenu work on static fields of NewsApplication and TelneVanActivity, so the app must
 * already be up when they are called.
 */
package com.telnevan.newsclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.MainService;
import com.telnevan.newsclient.model.RightMenus;
import com.telnevan.newsclient.ui.LogoActivity;
import com.telnevan.newsclient.ui.TelneVanActivity;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 宿主的那一份: Robolectric 上做 Android 会做的事 (替身服务器、MainService、启动画面、主界面)。
 */
public final class Host {

	private Host() {
	}

	/** stubs/server 下的替身服务器在默认包里, 只能反射调用它们的 start() */
	public static void startServers() {
		// A name whose class is absent is skipped, so either server may be missing.
		for (String name : new String[] { "NewsServer", "KmobServer" }) {
			try {
				// start is static, so the receiver is null; a missing method or an exception
				// thrown inside start goes to the second catch and fails the caller.
				Class.forName(name).getMethod("start").invoke(null);
			} catch (ClassNotFoundException e) {
				// 还没有这台服务器
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** SDK 35 上 ActivityGroup 会碰到 SDK-sandbox 标志, Robolectric 不提供, 关掉它 */
	public static void sandboxFlagOff() {
		// The fake wraps the real flags so that every flag except this one keeps its normal value;
		// installing it in the static field makes later flag reads see false.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** 让主线程跑, 直到条件成立 (后台线程在真实时间里取数据) */
	public static boolean idleUntil(Callable<Boolean> done, long timeoutMs) {
		// The timeout is wall-clock time, because the background threads run in real time, not on
		// the paused looper.
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (System.currentTimeMillis() < end) {
				// Each pass moves the main looper 100 ms of virtual time and then sleeps 50 ms of
				// real time, so both posted UI work and the fetching threads make progress.
				idle(100);
				if (done.call())
					return true;
				Thread.sleep(50);
			}
			// One last check after the deadline, so a condition that turns true during the final
			// sleep still counts.
			return done.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 这个测试 (进程) 里建的 MainService */
	private static final List<MainService> services = new ArrayList<MainService>();

	/** Android 收到 startService 时会建 MainService */
	public static MainService mainService() {
		MainService service = Robolectric.buildService(MainService.class).create().get();
		// Recorded so that endProcess can stop this service later.
		services.add(service);
		return service;
	}

	/**
	 * 进程结束时它的线程也都结束; 同一个 JVM 里的下一个测试的应用建起来之前 (ProcessEnd),
	 * 这个测试的 MainService 不再取任务, 等它们的线程做完手上的那个, 免得写进下一个测试的数据库
	 */
	static void endProcess() throws InterruptedException {
		// The flag is cleared first so that each run loop stops taking new work; the join below
		// then waits only for the job already in hand.
		for (MainService service : services)
			service.isRun = false;
		services.clear();
		// Any thread whose current stack is inside MainService.run is joined, including threads
		// from services not in the list.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().equals(MainService.class.getName()) && e.getMethodName().equals("run"))
					t.join();
	}

	/** 从启动图标开始: LogoActivity 的 2 秒闪屏, 然后它启动的 TelneVanActivity */
	public static TelneVanActivity launch() {
		startServers();
		// This must come before any activity is built, because ActivityGroup reads the flag.
		sandboxFlagOff();
		mainService();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// 2100 ms is just over the 2 s splash delay, so the splash has started its next activity
		// when the intent is read.
		idle(2100);
		Intent next = shadowOf(logo).getNextStartedActivity();
		if (next == null)
			throw new IllegalStateException("the splash started nothing");
		// The main screen is built from the splash's own intent, so it gets whatever extras the
		// splash put there.
		return Robolectric.buildActivity(TelneVanActivity.class, next).setup().get();
	}

	/** 之后 NewsApplication.httpClient 发往地址含 part 的请求所用的协议 (http / https), 按发出的顺序 */
	public static List<String> schemes(final String part) {
		final List<String> schemes = new ArrayList<String>();
		((AbstractHttpClient) NewsApplication.httpClient).addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest r, HttpContext c) {
				// Only requests whose URI contains part are recorded; the scheme comes from the
				// target host in the execution context.
				if (r.getRequestLine().getUri().contains(part))
					schemes.add(((HttpHost) c.getAttribute(ExecutionContext.HTTP_TARGET_HOST)).getSchemeName());
			}
		});
		return schemes;
	}

	/** 右侧菜单里按标题点一项 */
	public static void clickMenu(int title) {
		ListView list = (ListView) TelneVanActivity.slidingMenu.getMenu().findViewById(R.id.main_right_menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((RightMenus) list.getAdapter().getItem(i)).getMenu_title() == title) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.menu_title).performClick();
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	/** ActivityGroup 里按 id 取子页 */
	@SuppressWarnings("deprecation")
	public static Activity child(Activity group, String id) {
		// The result is null when the group has no child with that id yet.
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}
}
