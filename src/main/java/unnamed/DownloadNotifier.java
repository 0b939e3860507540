/*
 * Shows, refreshes and cancels status-bar notifications for app downloads. Progress notices are
 * posted under the task id. The Notification is built once and kept on the task, so later updates
 * reuse its icon, ticker and tap intent while the content view is rebuilt each time. A failure
 * notice records the task name against its id, so the next progress update for that name cancels
 * it first. Every public method is static synchronized, so these calls do not interleave.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RemoteViews;

import com.drarivik.kingmob.NullActivity;
import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.AppDetailActivity;

import java.io.File;
import java.util.HashMap;

/**
 * 下载进度通知管理
 */
public final class DownloadNotifier {
	/**
	 * Maps a task name to the id of its failure notice; written by showDownloadFailed and cleared
	 * by showDownloadProgress, both under the class lock.
	 */
	private static HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();

	public static synchronized void showDownloadProgress(DownloadTask task, Context context) {
		if (task == null) {
			return;
		}
		long downloadedSize = task.getDownloadedSize();
		long totalSize = task.getTotalSize();

		// A negative size on either side skips the update entirely.
		if (totalSize < 0 || downloadedSize < 0) {
			return;
		}

		int progress = 0;    // 0 ~ 100%

		// A zero total is shown as 0% rather than dividing by zero.
		if (totalSize == 0) {
			progress = 0;
		} else {
			// Multiplying before dividing keeps the whole percentage, e.g. 1,500 of 4,000 bytes
			// gives 150000 / 4000 = 37.
			progress = (int) ((downloadedSize * 100) / totalSize);
		}

		// Only even percentages are posted, halving the number of updates; 37% returns here, while
		// 38% would be shown.
		if (progress % 2 != 0) {
			return;
		}

		NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		// The first shown update builds the notification and stores it on the task; later updates
		// take the else branch and keep the stored ticker and tap intent.
		if (task.getNotification() == null) {
			notification = new Notification(); // 此处是通知图标
			notification.icon = ResourceHelper.getDrawableId(context, "kmob_notifi_icon_down");

			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_ONGOING_EVENT;

			notification.tickerText = context.getString(ResourceHelper.getStringId(context, "kmob_down_start"), task.getName());
			Intent intent = null;
			// Each listed source opens the app detail screen with the task's app info and a
			// download_src extra; any other source leaves the intent null, so the notice has no
			// tap action.
			switch (task.getSource()) {
				case 5000:
					intent = new Intent(context, AppDetailActivity.class);
					intent.putExtra("from", "from_list");
					intent.putExtra("appinfo", (AppInfo) task.getAppInfo());
					intent.putExtra("download_src", 5000);
					break;
				case 5001:
					intent = new Intent(context, AppDetailActivity.class);
					intent.putExtra("from", "from_list");
					intent.putExtra("appinfo", (AppInfo) task.getAppInfo());
					intent.putExtra("download_src", 5001);
					break;
				case 5002:
					intent = new Intent(context, AppDetailActivity.class);
					intent.putExtra("from", "from_list");
					intent.putExtra("appinfo", (AppInfo) task.getAppInfo());
					intent.putExtra("download_src", 5002);
					break;
				case 5004:
					intent = new Intent(context, AppDetailActivity.class);
					intent.putExtra("from", "from_list");
					intent.putExtra("appinfo", (AppInfo) task.getAppInfo());
					intent.putExtra("download_src", 5004);
					break;
				case 5005:
					intent = new Intent(context, AppDetailActivity.class);
					intent.putExtra("from", "from_list");
					intent.putExtra("appinfo", (AppInfo) task.getAppInfo());
					intent.putExtra("download_src", 5000);
					break;
			}

			if (intent != null) {
				// Starting an activity from a notification, outside any activity, needs the
				// new-task flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			if (intent != null) {
				// Using the task id as request code gives each task its own PendingIntent instead
				// of sharing one.
				notification.contentIntent = PendingIntent.getActivity(context, task.getId(), intent, 0);
			}

			task.setNotification(notification);
		} else {
			notification = task.getNotification();
		}
		// The content view is replaced on every call, so title, icon, time and progress are all
		// set afresh.
		notification.contentView = new RemoteViews(context.getPackageName(), ResourceHelper.getLayoutId(context, "kmob_notifi_down_layout"));
		notification.contentView.setTextViewText(ResourceHelper.getViewId(context, "kmob_down_title"), context.getString(ResourceHelper.getStringId(context, "kmob_down_ing"), task.getName()));

		// The host app's launcher icon is preferred; 0 means it could not be read, and a bundled
		// default drawable is used.
		int icon = getAppIconId(context);
		if (icon == 0) {
			icon = ResourceHelper.getDrawableId(context, "kmob_notifi_icon_default");
		}
		notification.contentView.setImageViewResource(ResourceHelper.getViewId(context, "kmob_down_img"), icon);

		String time = DateFormatter.formatDate(System.currentTimeMillis(), "HH:mm");
		notification.contentView.setTextViewText(ResourceHelper.getViewId(context, "kmob_current_time"), time);

		notification.contentView.setProgressBar(ResourceHelper.getViewId(context, "kmob_down_progressbar"), 100, progress, false);

		// A failure notice left for the same task name is cancelled before posting, so it and the
		// progress notice are not shown together.
		if (notificationIds.get(task.getName()) != null) {
			mNotifyManager.cancel(notificationIds.get(task.getName()));
			notificationIds.remove(task.getName());
		}

		// Posting again under the same task id replaces the earlier progress notice rather than
		// adding another.
		mNotifyManager.notify(task.getId(), notification);
	}

	/**
	 * 获得程序图标id
	 *
	 * @return 程序图标ID 失败时 0
	 */
	private static int getAppIconId(Context context) {
		int iconId = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			iconId = packageInfo.applicationInfo.icon;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return iconId;
	}

	public static synchronized void showDownloadFinished(Context context, File file, String name, int nId) {
		NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();

		notification.icon = ResourceHelper.getDrawableId(context, "kmob_notifi_icon_down");
		// Auto-cancel removes the notice when tapped; only-alert-once stops re-posts under the
		// same id from alerting again.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;
		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

		notification.tickerText = context.getString(
				ResourceHelper.getStringId(context, "kmob_notification_download_finish_tip_1"), name);
		notification.contentView = new RemoteViews(context.getPackageName(), ResourceHelper.getLayoutId(context, "kmob_notifi_downloaded_layout"));

		notification.contentView.setTextViewText(ResourceHelper.getViewId(context, "kmob_down_title"), name);

		int icon = getAppIconId(context);
		if (icon == 0) {
			icon = ResourceHelper.getDrawableId(context, "kmob_notifi_icon_default");
		}
		notification.contentView.setImageViewResource(ResourceHelper.getViewId(context, "kmob_down_img"), icon);
		notification.contentView.setTextViewText(ResourceHelper.getViewId(context, "kmob_download_finished"),
				context.getString(ResourceHelper.getStringId(context, "kmob_notification_download_finish_tip_2")));

		String time = DateFormatter.formatDate(System.currentTimeMillis(), "HH:mm");
		notification.contentView.setTextViewText(ResourceHelper.getViewId(context, "kmob_current_time"), time);

		Intent intent = new Intent(Intent.ACTION_VIEW);

		// The notice is posted only when the file exists; tapping it views the file as an APK
		// package archive, which hands it to the package installer. A null or missing file shows
		// nothing.
		if (file != null && file.exists()) {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

			mNotifyManager.notify(nId, notification);
		}
	}

	public static synchronized void cancelDownloadNotification(DownloadTask task, Context context) {
		NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels under the task id, the same id the progress and failure notices use.
		mNotifyManager.cancel(task.getId());
	}

	public static synchronized void cancelNotification(Context context, int notificationId) {
		NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyManager.cancel(notificationId);
	}

	public static synchronized void showDownloadFailed(DownloadTask task, Context context) {
		if (task == null) {
			return;
		}

		// Tapping the failure notice opens NullActivity carrying the task's app info and source.
		Intent intent = new Intent(context, NullActivity.class);
		intent.putExtra("down_extra_appinfo", (AppInfo) task.getAppInfo());
		intent.putExtra("src_type", task.getSource());
		NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(context, task.getId(), intent, 0);

		Notification notification = new Notification();
		notification.icon = ResourceHelper.getDrawableId(context, "kmob_notifi_icon_down");
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;
		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

		notification.tickerText = context.getString(
				ResourceHelper.getStringId(context, "kmob_notification_download_fail"), task.getName());
		notification.contentView = new RemoteViews(context.getPackageName(), ResourceHelper.getLayoutId(context, "kmob_notifi_downloaded_layout"));

		notification.contentView.setTextViewText(ResourceHelper.getViewId(context, "kmob_down_title"), task.getName());

		int icon = getAppIconId(context);
		if (icon == 0) {
			icon = ResourceHelper.getDrawableId(context, "kmob_notifi_icon_default");
		}
		notification.contentView.setImageViewResource(ResourceHelper.getViewId(context, "kmob_down_img"), icon);
		notification.contentView.setTextViewText(ResourceHelper.getViewId(context, "kmob_download_finished"),
				context.getString(ResourceHelper.getStringId(context, "kmob_notification_download_again")));

		String time = DateFormatter.formatDate(System.currentTimeMillis(), "HH:mm");
		notification.contentView.setTextViewText(ResourceHelper.getViewId(context, "kmob_current_time"), time);

		notification.contentIntent = contentIntent;

		// Posted under the task id, so it replaces that task's progress notice; the name-to-id
		// entry lets the next progress update cancel it.
		mNotifyManager.notify(task.getId(), notification);
		notificationIds.put(task.getName(), task.getId());
	}
}
