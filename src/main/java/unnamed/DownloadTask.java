/*
 * Holds one download's fixed description and its changing progress. DownloadDispatcher sets the id
 * on submit, its worker thread updates the sizes, and the main thread reads them; cancel sets the
 * flag that the worker polls. Subclasses supply the source and the app record.
 */
package unnamed;

import android.app.Notification;

/**
 * 一个下载任务：DownloadDispatcher 下载它，DownloadNotifier 显示它。
 */
public abstract class DownloadTask {
	final String url;
	final String name;
	final String desc;
	final String fileName;
	final String packageName;
	final String dirPath;
	int id;
	/**
	 * Volatile because the download thread writes these fields while the main thread reads them.
	 */
	volatile long downloadedSize;
	volatile long totalSize;
	volatile boolean cancelled;
	private Notification notification;

	DownloadTask(String url, String name, String desc, String fileName, String packageName, String dirPath) {
		this.url = url;
		this.name = name;
		this.desc = desc;
		this.fileName = fileName;
		this.packageName = packageName;
		this.dirPath = dirPath;
	}

	public final long getDownloadedSize() {
		return downloadedSize;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final Notification getNotification() {
		return notification;
	}

	public final void setNotification(Notification notification) {
		this.notification = notification;
	}

	public final String getName() {
		return name;
	}

	/** 通知与 PendingIntent 的 id */
	public final int getId() {
		return id;
	}

	/** 下载来源 5000..5004 */
	public abstract int getSource();

	public abstract Object getAppInfo();
}
