/*
 * Static helpers for device identification, query strings, package checks, reflective construction
 * and replay of failed download records. getDeviceId falls back from the telephony id to the Wi-Fi
 * MAC to the stored UUID, and getDeviceKey appends the PrefsStore UUID to that id.
 * cleanExceptionInfos drains records from the failed-record files through AppInfoManager and
 * reports each one's download type.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.RecommendManager;

import java.io.File;
import java.lang.reflect.Constructor;

public final class CommonUtils {
	public static String getMacAddress(Context context) {
		return ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
	}

	/**
	 * Joins only complete, non-null pairs as key=value separated by '&', then turns spaces into
	 * '+'; nothing else is escaped. Example: {{"a","x y"},{"b",null}} gives "a=x+y"; empty input
	 * gives "".
	 */
	public static String buildQuery(String[][] pairs) {
		StringBuilder query = new StringBuilder();
		int i = pairs.length;
		for (int j = 0; j < i; j++) {
			String pair[] = pairs[j];
			if (pair != null && pair.length == 2 && pair[0] != null && pair[1] != null)
				query.append(pair[0]).append('=').append(pair[1]).append('&');
		}

		// Removes the trailing '&' the loop leaves behind.
		final int length = query.length();
		if (length > 0)
			query.delete(length - 1, length);
		int i1 = query.length();
		for (int j1 = 0; j1 < i1; j1++)
			if (query.charAt(j1) == ' ')
				query.setCharAt(j1, '+');

		return query.toString();
	}

	public static String getDeviceKey(Context context) {
		String deviceId = getDeviceId(context);
		String s = PrefsStore.getInstance(context).getUuid();
		return (new StringBuilder(String.valueOf(deviceId))).append(s).toString();
	}

	public static String getDeviceId(Context context) {
		if (context == null)
			context = RecommendManager.mContext;

		// 1 获取设备id
		String imeiString = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
		// MAC fallback example: "aa:bb:cc:dd:ee:ff" becomes "macaabbccddeeff", exactly 15
		// characters, returned unchanged below.
		if (TextUtils.isEmpty(imeiString)) {
			// 2 获取mac_str
			String macString = getMacAddress(context);
			if (TextUtils.isEmpty(macString)) {
				// 3 获取uuid
				String uuidString = PrefsStore.getInstance(context).getUuid();
				// A UUID of at least 15 characters returns its first 14 directly and skips the
				// padding below; otherwise a fixed string of fifteen ones is used.
				if (!TextUtils.isEmpty(uuidString) && uuidString.length() >= 15) {
					return uuidString.substring(0, 14).toString();
				} else {
					imeiString = "111111111111111";
				}
			} else {
				imeiString = new StringBuilder("mac").append(macString.replace(":", "")).toString();
			}
		}

		// Shorter ids are padded with ones and cut to 15: "12345" becomes "123451111111111".
		if ((imeiString == null) || (imeiString.length() < 15)) {
			imeiString = new StringBuilder(String.valueOf(imeiString)).append("111111111111111").toString();
		}
		return imeiString.substring(0, 15).toString();
	}

	public static boolean isPackageInstalled(Context ctx, String packageName) {
		try {
			// Any exception, including an unknown package, counts as not installed.
			ctx.getPackageManager().getPackageInfo(packageName, 256);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Parameter types come from each argument's runtime class, so only a constructor declared with
	 * exactly those classes matches and a null argument fails. getDeclaredConstructor also finds
	 * non-public constructors, which are made accessible, and every failure is rethrown unchecked
	 * through sneakyThrow.
	 */
	@SuppressWarnings("unchecked")
	public static Object newInstance(String className, Object[] args) {
		Class newoneClass = null;
		try {
			newoneClass = Class.forName(className);
			Class[] argsClass = new Class[args.length];
			for (int i = 0, j = args.length; i < j; i++) {
				argsClass[i] = args[i].getClass();
			}
			try {
				newoneClass.getConstructor(argsClass);
			} catch (Throwable e) {
			}
			Constructor constructor = newoneClass.getDeclaredConstructor(argsClass);
			if (constructor == null) {
				throw new RuntimeException("No such constructor:" + argsClass);
			}
			if (!constructor.isAccessible()) {
				constructor.setAccessible(true);
			}
			return constructor.newInstance(args);
		} catch (Throwable e) {
			throw CommonUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * loadInfo removes the record it returns, so one call reports at most one record per file and
	 * further calls drain the rest.
	 */
	public static void cleanExceptionInfos(Context context) {
		File file = context.getDir("excep_apkinfo_dir", Context.MODE_PRIVATE);
		if (file != null) {
			File afile[] = file.listFiles();
			if (afile != null && afile.length > 0) {
				for (int i = 0, j = afile.length; i < j; i++) {
					AppInfo appinfo = AppInfoManager.getInstance().loadInfo(afile[i], null, true);
					if (appinfo != null)
						AppInfoManager.getInstance().reportDownloadType(appinfo);
				}
			}
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
