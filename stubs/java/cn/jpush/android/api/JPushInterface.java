// 替身 (stand-in): 代替极光推送 SDK 的 cn.jpush.android.api.JPushInterface (JPush push service).
// 不连推送服务器，只记住推送是否已停止 (stopPush / resumePush)。
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static volatile boolean pushStopped = false;

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	// 活跃统计：替身不统计
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
