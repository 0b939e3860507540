/*
 * Checks network state and builds cache paths, preferring the app's directory on mounted external
 * storage and falling back to internal cache; the APK and files paths use
 * RecommendManager.mContext, which must be set before they are called.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.drarivik.kingmob.recommend.RecommendManager;

import java.io.File;

public final class NetStorageUtil {
	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				try {
					// Any exception from the connectivity query is reported as no network.
					if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()) {
						isAvailable = true;
					}
				} catch (Exception e) {
					isAvailable = false;
				}
			}
		}
		return isAvailable;
	}

	public static boolean isWifiConnected(Context context) {
		boolean isConnected = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (networkInfo != null) {
					// Only the CONNECTED state counts; CONNECTING or DISCONNECTING give false.
					isConnected = (networkInfo.getState() == NetworkInfo.State.CONNECTED);
				}
			}
		}
		return isConnected;
	}

	/**
	 * 获得缓存文件夹
	 */
	public static String getCacheDirPath(Context context, String type) {
		String cacheDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String cachePath = "/Android/data/" + context.getPackageName() + "/cache/";
			File file = new File(Environment.getExternalStorageDirectory().getPath() + cachePath);
			cacheDir = file.getPath();
		} else {
			cacheDir = context.getCacheDir().getPath();
		}

		// E.g. type "apks" with external storage mounted gives <external
		// root>/Android/data/<package>/cache/apks, since File.getPath drops the trailing slash.
		return cacheDir + File.separator + type;
	}

	public static String getApkPath(String name) {
		// A null name returns the apks directory itself; otherwise the name gets an ".apk" suffix
		// inside it.
		return (name == null) ? getCacheDirPath(RecommendManager.mContext, "apks") : getCacheDirPath(RecommendManager.mContext, "apks") + File.separator + (name + ".apk");
	}

	public static String getFilesDirPath() {
		return getCacheDirPath(RecommendManager.mContext, "files") + File.separator;
	}

	public static boolean isSdCardMounted() {
		String storageState = Environment.getExternalStorageState();
		return storageState.equals(Environment.MEDIA_MOUNTED);
	}
}
