/*
 * Checks for, and creates, a launcher shortcut that opens the calling activity under a name taken
 * from a string resource.
 */
package com.telnevan.newsclient.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * 桌面快捷方式
 */
public class ShortCutUtil {
	private static final String[] LAUNCHER_AUTHORITIES = { "com.android.launcher.settings",
			"com.android.launcher2.settings" };

	/** 查询桌面是否已有此名称的快捷方式（无权限读取时视为没有） */
	public static boolean hasShortcut(Activity activity, int appNameRes) {
		String title = activity.getString(appNameRes);
		// Both launcher providers are tried. An exception from either, such as a missing read
		// permission, is ignored and the next one is tried, so false means neither reported a
		// match.
		for (String authority : LAUNCHER_AUTHORITIES) {
			Cursor c = null;
			try {
				c = activity.getContentResolver().query(
						Uri.parse("content://" + authority + "/favorites?notify=true"),
						new String[] { "title" }, "title=?", new String[] { title }, null);
				if (c != null && c.getCount() > 0)
					return true;
			} catch (Exception e) {
			} finally {
				// The finally block closes the cursor even when the try returns true.
				if (c != null)
					c.close();
			}
		}
		return false;
	}

	/** 创建快捷方式，并记下已创建 */
	public static void createShortCut(Activity activity, int iconRes, int appNameRes) {
		// The shortcut relaunches the caller's own class as a launcher entry.
		Intent launch = new Intent(activity, activity.getClass());
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(appNameRes));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconRes));
		activity.sendBroadcast(shortcut);
		// The flag is saved as soon as the broadcast is sent, whether or not the launcher added
		// the shortcut.
		UserPreferences.saveShortCutExists(activity, true);
	}
}
