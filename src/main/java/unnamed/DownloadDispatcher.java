/*
 * Runs apk downloads on one new thread per task and reports them on the main thread through
 * notifications and a single DownloadCallback. submit validates the task, gives it a notification
 * id and records it by URL in the running map. download then streams the body into a .part file
 * and renames it once the byte count matches the content length. cancel removes the entry and sets
 * the task's flag, which the read loop and the posted runnables check, so a cancelled task ends
 * without a report.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载 apk：每个任务一个线程，进度与结果以任务的下载地址为键在主线程交给 DownloadCallback，
 * 并显示下载通知。
 */
public final class DownloadDispatcher {
	private static DownloadDispatcher instance;

	/** 包名 -> 通知 id */
	public static Map idsByPackage = new ConcurrentHashMap();

	/**
	 * Read and incremented only inside the synchronized submit of this singleton, so each accepted
	 * task gets a new id.
	 */
	private static int nextId = 0x6b6d00;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 下载地址 -> 正在下载的任务 */
	private final Map running = new ConcurrentHashMap();
	private DownloadCallback callback;

	private DownloadDispatcher(Context context) {
		this.context = context;
	}

	public static synchronized DownloadDispatcher getInstance(Context context) {
		if (instance == null)
			instance = new DownloadDispatcher(context.getApplicationContext());
		return instance;
	}

	public final void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	public final synchronized void submit(final AppDownloadTask task) throws DownloadException {
		// These checks run in order and throw before the task is registered. Each carries the name
		// of the kmob_down_* text that DownloadException.handle shows.
		if (task == null || TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.fileName) || TextUtils.isEmpty(task.dirPath))
			throw new DownloadException("kmob_down_no_params");
		if (!URLUtil.isNetworkUrl(task.url))
			throw new DownloadException("kmob_down_url_illegal");
		if (!NetStorageUtil.isSdCardMounted())
			throw new DownloadException("kmob_down_sd_not_exist");
		File dir = new File(task.dirPath);
		dir.mkdirs();
		// The result of mkdirs is not checked; canWrite also returns false when the folder could
		// not be made.
		if (!dir.canWrite())
			throw new DownloadException("kmob_down_sd_not_write");
		if (running.containsKey(task.url))
			throw new DownloadException("kmob_down_duplicate");
		// The id is assigned only after every check passes, so a rejected task uses no id.
		task.id = nextId++;
		if (task.packageName != null)
			idsByPackage.put(task.packageName, Integer.valueOf(task.id));
		running.put(task.url, task);
		new Thread("kmob-download") {
			@Override
			public void run() {
				download(task);
			}
		}.start();
	}

	public final void cancel(String url) {
		// Removing the entry first lets the URL be submitted again at once. The worker sees the
		// flag after its current read returns and then deletes the partial file.
		DownloadTask task = (DownloadTask) running.remove(url);
		if (task != null) {
			task.cancelled = true;
			DownloadNotifier.cancelDownloadNotification(task, context);
		}
	}

	private void download(final DownloadTask task) {
		final File file = new File(task.dirPath, task.fileName);
		// Data goes to the .part file and is renamed only when complete, so the target name never
		// holds a partial apk.
		File part = new File(task.dirPath, task.fileName + ".part");
		HttpURLConnection con = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			con = (HttpURLConnection) new URL(task.url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new DownloadException("kmob_down_err");
			task.totalSize = con.getContentLength();
			// A missing length (-1) or zero is rejected, because the percent below divides by
			// totalSize and completion is judged against it.
			if (task.totalSize <= 0)
				throw new DownloadException("kmob_down_file_size");
			in = con.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int lastPercent = -1;
			int n;
			while (!task.cancelled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				task.downloadedSize += n;
				// Progress is posted only when the whole percent changes. For example, 1,500,000
				// of 3,000,000 bytes gives 50, and later chunks stay silent until 51.
				int percent = (int) (task.downloadedSize * 100 / task.totalSize);
				if (percent != lastPercent) {
					lastPercent = percent;
					final long done = task.downloadedSize;
					mainHandler.post(new Runnable() {
						public void run() {
							// Checked again on the main thread, because cancel may have removed
							// the notification after this was posted.
							if (task.cancelled)
								return;
							DownloadNotifier.showDownloadProgress(task, context);
							if (callback != null)
								callback.onProgress(task.url, done, task.totalSize);
						}
					});
				}
			}
			// Closed before the rename so the bytes are flushed; set to null so the finally block
			// does not close it again.
			out.close();
			out = null;
			if (task.cancelled) {
				part.delete();
				return;
			}
			// Success needs the count to equal the content length and the rename to succeed. If
			// the stream ends early, the rename is skipped and the part file is deleted.
			final boolean ok = task.downloadedSize == task.totalSize && part.renameTo(file);
			if (!ok)
				part.delete();
			mainHandler.post(new Runnable() {
				public void run() {
					// Removed just before the report, so the URL stays blocked against a resubmit
					// until the result is delivered.
					running.remove(task.url);
					if (ok)
						DownloadNotifier.showDownloadFinished(context, file, task.getName(), task.getId());
					else
						DownloadNotifier.showDownloadFailed(task, context);
					if (callback != null)
						callback.onFinished(task.url, ok);
				}
			});
		} catch (final Exception e) {
			// Catches every failure, including the status and size DownloadExceptions thrown
			// above. A cancelled task returns without a report, because cancel already removed its
			// entry and notification.
			part.delete();
			if (task.cancelled)
				return;
			mainHandler.post(new Runnable() {
				public void run() {
					running.remove(task.url);
					DownloadNotifier.showDownloadFailed(task, context);
					if (callback != null)
						callback.onFailed(task.url, e, task.downloadedSize, task.totalSize);
				}
			});
		} finally {
			// Runs on every path, including the early return after a cancel; close swallows
			// IOException.
			close(out);
			close(in);
			if (con != null)
				con.disconnect();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
