// 替身 (stand-in): 代替友盟自动更新 SDK 的 com.umeng.update.UmengUpdateAgent (Umeng update).
// 不连更新服务器：每次检查都在主线程稍后回答“没有更新”(1)，交给检查结果送达时设置的监听器。
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO = 1;
	private static UmengUpdateListener listener;
	/** 检查过几次 (测试读) */
	public static int checks;

	public static void setDefault() {
		listener = null;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	// 没有新版本可以弹出或下载，以下设置不影响替身的回答
	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	// 只在有更新(0)时调用，替身不会走到这里
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void check() {
		checks++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UmengUpdateListener l = listener;
				if (l != null)
					l.onUpdateReturned(STATUS_NO, null);
			}
		});
	}
}
