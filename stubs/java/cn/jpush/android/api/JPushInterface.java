// 替身 (stand-in): 代替极光推送 SDK 的 cn.jpush.android.api.JPushInterface (JPush push service).
// 不连推送服务器，只记住推送是否已停止 (stopPush / resumePush)。
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	/** 用户点开通知栏里的推送时, SDK 发给应用(category = 应用包名)的广播 */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** 推送附带的自定义键值 (JSON 字符串) */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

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
