/*
 * Static device queries. Network, Wi-Fi and SD card mount state come from NetStorageUtil called
 * with the application context. The version name comes from the package manager, and brand and
 * model come from Build.
 */
package com.telnevan.newsclient.util;

import android.os.Build;
import android.os.Environment;

import com.telnevan.newsclient.app.NewsApplication;

import unnamed.NetStorageUtil;

/**
 * 设备信息：网络、版本、机型、SD卡
 */
public class DeviceInfoUtils {

	/** 是否有可用网络 */
	public static boolean checkNet() {
		return NetStorageUtil.isNetworkAvailable(NewsApplication.context);
	}

	/** 是否wifi连接 */
	public static boolean IsWifi() {
		return NetStorageUtil.isWifiConnected(NewsApplication.context);
	}

	public static String getAppVersionName() {
		try {
			return NewsApplication.context.getPackageManager()
					.getPackageInfo(NewsApplication.context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// A lookup failure yields "" rather than an exception.
			return "";
		}
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getMobileModel() {
		return Build.MODEL;
	}

	public static boolean isSDCardMounted() {
		return NetStorageUtil.isSdCardMounted();
	}

	public static boolean isSDCardMountedReadOnly() {
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}
}
