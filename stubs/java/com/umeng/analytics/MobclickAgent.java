// 替身 (stand-in): 代替友盟统计 SDK 的 com.umeng.analytics.MobclickAgent (Umeng analytics).
// served analytics 6.0.1 没有 onError(Context)，所以整个类由替身代替；事件只记在内存里，不上报。
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
	/** 收到的自定义事件 id，按先后顺序 */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	// 页面时长统计：替身不统计
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	// 错误报告：替身不收集
	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}
}
