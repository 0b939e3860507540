// 替身 (stand-in): 代替友盟自动更新 SDK 的 com.umeng.update.UmengUpdateListener (Umeng update).
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 有更新, 1 没有更新, 2 非 Wi-Fi, 3 超时 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
