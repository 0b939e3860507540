/*
 * Tracks app downloads and installed package versions, and passes download and package events to
 * the registered DownloadObserver objects. The singleton is wired up once in getInstance. It gives
 * a DownloadCallbackImpl to the DownloadDispatcher, registers an AppPackageListener with
 * PackageMonitor, and starts a ManagerLoadThread that fills installedVersions in the background.
 * Each download is keyed by its URL in downloadStates, which the callback's onFinished or
 * onFailed, or cancelDownload, later remove. refreshStatus combines that map, installedVersions,
 * nonSystemPackages and the apk file on disk into AppInfo.status.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.kingmob.bean.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AppDownloadManager {
	/**
	 * Created lazily inside the class-locked getInstance.
	 */
	private static AppDownloadManager instance = null;

	Context context;

	/**
	 * 应用包管理器，使用前需检查是否为null。
	 */
	PackageManager packageManager;

	/**
	 * Zero-length array used only as a monitor for the lazy assignment of packageManager in
	 * ManagerLoadThread and AppPackageListener.
	 */
	byte[] packageLock = new byte[0];

	/**
	 * 下载的apk状态变化的回调。
	 */
	private DownloadCallback downloadCallback;

	/**
	 * 下载管理。
	 */
	private DownloadDispatcher dispatcher;
	
	/**
	 * 所有的观察者
	 */
	ArrayList observers;
	
	/**
	 * 加载回调的锁。访问loadListener时，需要使用这个锁。
	 */
	byte[] callbackLock = new byte[0];

	/**
	 * The AppInfoManager singleton; it receives download-start reports, pending flags on finish
	 * and removals on package change.
	 */
	AppInfoManager statistics;
	
	/**
	 * Only the first call's context is used, and only its application context is kept in the
	 * static instance; later calls ignore the argument. The contains check keeps the package
	 * listener from being added twice to PackageMonitor.
	 */
	public static synchronized AppDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppDownloadManager();

			// The context must be set first, because packageManager and the dispatcher are both
			// obtained from it.
			instance.context = context.getApplicationContext();
			instance.packageManager = instance.context.getPackageManager();
			instance.observers = new ArrayList();
			instance.statistics = AppInfoManager.getInstance();
			
			instance.dispatcher = DownloadDispatcher.getInstance(instance.context);
			instance.downloadCallback = new DownloadCallbackImpl(instance);
			instance.dispatcher.setCallback(instance.downloadCallback);
			
			instance.packageListener = new AppPackageListener(instance);
			PackageMonitor packageMonitor = PackageMonitor.getInstance(instance.context);
			// PackageMonitor.listeners can still be null at this point, so it is created on
			// demand.
			if (packageMonitor.listeners == null)
				packageMonitor.listeners = new ArrayList();
			if (!packageMonitor.listeners.contains(instance.packageListener))
				packageMonitor.listeners.add(instance.packageListener);
			
			// 后台启动一个线程，读取所有安装列表进行初始化。
			ManagerLoadThread loadThread = new ManagerLoadThread(instance);
			// The thread runs concurrently, so installedVersions may be empty until it finishes
			// and calls the listener set through setLoadListener.
			loadThread.start();
		}
		return instance;
	}

	private AppDownloadManager() {
	}

	/**
	 * Returns false for null or for an observer already present, so each observer is listed once;
	 * otherwise it returns the result of add.
	 */
	public final boolean addObserver(final DownloadObserver observer) {
			return observer == null ? false : observers
					.contains(observer) ? false : observers.add(observer);
	}

	public final boolean removeObserver(final DownloadObserver observer) {
		return observer == null ? false : observers.remove(observer);
	}

	/**
	 * 所有的已安装的应用的版本列表。key为包名，value为版本号。
	 */
	final ConcurrentHashMap installedVersions = new ConcurrentHashMap();

	/**
	 * 下载状态列表
	 */
	final ConcurrentHashMap downloadStates = new ConcurrentHashMap();

	/**
	 * 包状态变化接口
	 */
	private PackageListener packageListener;

	/**
	 * Returns -1 when the list is null, so each caller's count > 0 check skips notification;
	 * callers then loop from the last index down to 0.
	 */
	final int observerCount() {
		return observers == null ? -1 : observers.size();
	}
	
	/**
	 * 获取所有的已安装的版本状态。
	 */
	public final ConcurrentHashMap getInstalledVersions() {
		// Returns the map itself, so callers see later updates from the load thread and the
		// package listener.
		return installedVersions;
	}

	/**
	 * 重新读取所有非系统应用的包名。
	 */
	public final void refreshNonSystemPackages() {
		// Queries the package manager on the caller's thread and reuses the list. Until the first
		// call, nonSystemPackages is null and refreshStatus skips its system-app check.
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		if (nonSystemPackages == null)
			nonSystemPackages = new ArrayList();
		else
			nonSystemPackages.clear();

		for (PackageInfo packageInfo : packages) {
			// 1为系统应用标志
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
				nonSystemPackages.add(packageInfo.packageName);
		}
	}

	/**
	 * 刷新应用的状态。根据下载状态、已安装版本和本地文件，判断应用的状态。
	 */
	public final void refreshStatus(AppInfo appInfo) {
		// Without both a download URL and a package name, the status is left untouched.
		if (TextUtils.isEmpty(appInfo.downloadUrl)
				|| TextUtils.isEmpty(appInfo.packageName))
			return;

		// A tracked download takes priority: status, connecting and progress are copied from its
		// state.
		DownloadState downloadState = this.getDownloadState(appInfo.downloadUrl);
		if (downloadState != null) {
			appInfo.status = downloadState.info.status;
			appInfo.connecting = downloadState.info.connecting;
			appInfo.progress = downloadState.info.progress;
		} else {
			// Status 141 with no tracked download is reset through updateStatus, giving 140 or
			// 144.
			if (appInfo.status == 141) {
				updateStatus(appInfo);
				appInfo.connecting = false;
				appInfo.progress = 0;
			}
			
			// Example: installed 5 and offered 7 with status 140 gives 144; installed 7 and
			// offered 7 gives 143. A package missing from a loaded nonSystemPackages list is
			// forced back to 140, as is any package that is not installed.
			Integer installedCode = (Integer) installedVersions.get(appInfo.packageName);
			if (installedCode != null ) {
				// 已安装但版本较旧，则可更新。
				if (installedCode < appInfo.versionCode) {
					if (appInfo.status == 140)
						appInfo.status = 144;
				} else
					appInfo.status = 143;
				
				if (nonSystemPackages != null
						&& !nonSystemPackages.contains(appInfo.packageName))
					appInfo.status = 140;
			} else
				appInfo.status = 140;

			// 再检查一下本地下载状态。如果本地已有apk，则标记为已下载。
			if (apkExists(appInfo.packageName))
				appInfo.status = 142;
		}
	}

	private ArrayList nonSystemPackages;
	
	/**
	 * The state is registered under the download URL before submit, so dispatcher callbacks can
	 * find it. Observers are notified only after submit succeeds. A DownloadException is handed to
	 * its own handle method with the context instead.
	 */
	public final void startDownload(AppInfo appInfo, StatusHolder statusHolder, int downloadType) {
		markDownloading(appInfo);
		
		DownloadState downloadState = new DownloadState();
		// 记录下载App指针
		downloadState.statusHolder = statusHolder;
		downloadState.info = appInfo;
		// A second download of the same URL replaces the earlier state.
		downloadStates.put(appInfo.downloadUrl, downloadState);

		// 提交一个下载参数。
		AppDownloadTask param = new AppDownloadTask(
				appInfo.downloadUrl, appInfo.name, "",
				appInfo.packageName + ".apk",
				appInfo.packageName, NetStorageUtil.getApkPath(null));
		param.appInfo = appInfo;
		param.type = downloadType;
		
		try {
			dispatcher.submit(param);
			// 通知开始下载应用信息。
			int count = observerCount();
			if (count > 0) {
				for (; count-- > 0;) {
					DownloadObserver observer = (DownloadObserver) observers.get(count);
					if (observer != null)
						observer.onDownloadStarted(downloadState);
				}
				// The start is reported to statistics only when at least one observer is
				// registered.
				statistics.reportDownloadStart(appInfo, statusHolder);
			}
		} catch (DownloadException e) {
			e.handle(context);
		}
	}

	/**
	 * Differs from startDownload in three ways: it has no statusHolder, it writes the status to
	 * PrefsStore under the package name, and it adds the state to downloadStates only after submit
	 * succeeds. AppPackageListener ignores packages with no PrefsStore entry.
	 */
	public final void startInstall(AppInfo appInfo, int downloadType) {
		markDownloading(appInfo);
		
		DownloadState downloadState = new DownloadState();
		// 记录下载App指针
		downloadState.info = appInfo;

		// 提交一个下载参数。
		AppDownloadTask param = new AppDownloadTask(
				appInfo.downloadUrl, appInfo.name, "",
				appInfo.packageName + ".apk",
				appInfo.packageName, NetStorageUtil.getApkPath(null));
		param.appInfo = appInfo;
		param.type = downloadType;
		
		try {
			dispatcher.submit(param);
			// 通知开始下载应用信息。
			int count = observerCount();
			if (count > 0) {
				for (; count-- > 0;) {
					DownloadObserver observer = (DownloadObserver) observers.get(count);
					if (observer != null)
						observer.onDownloadStarted(downloadState);
				}
			}
			// Stores 141, the value markDownloading just set.
			PrefsStore.getInstance(context).putInt(appInfo.packageName, appInfo.status);
			downloadStates.put(appInfo.downloadUrl, downloadState);
		} catch (DownloadException e) {
			e.handle(context);
		}
	}
	
	/**
	 * Runs before submit, so the UI shows a connecting download at progress 0 even before the
	 * dispatcher reports anything.
	 */
	private static void markDownloading(AppInfo appInfo) {
		appInfo.status = 141;
		appInfo.progress = 0;
		appInfo.connecting = true;
	}

	/**
	 * First resets the status to 140, then sets 144 only when an older version is installed. An
	 * equal or newer installed version stays 140, unlike in refreshStatus. While installedVersions
	 * is still empty, the result is 140.
	 */
	public final void updateStatus(AppInfo appInfo) {
		if (appInfo != null) {
			appInfo.status = 140;
			
			if (installedVersions == null || installedVersions.size() == 0)
				return;
	
			Integer installedCode = (Integer) installedVersions.get(appInfo.packageName);
			if (installedCode != null && installedCode < appInfo.versionCode)
				appInfo.status = 144;
		}
	}

	/**
	 * 通知下载取消，停止下载，修改状态。
	 */
	public final void cancelDownload(AppInfo appInfo) {
		// Observers hear about the cancel only if a state was tracked for this URL.
		dispatcher.cancel(appInfo.downloadUrl);
		DownloadState downloadState = (DownloadState) downloadStates.remove(appInfo.downloadUrl);
		// 通知观察者下载已取消。
		if (downloadState == null || observers == null)
			return;
		
		int count = observers.size();
		if (count > 0) {
			for (; count-- > 0;) {
				DownloadObserver observer = (DownloadObserver) observers.get(count);
				if (observer != null)
					observer.onDownloadCancelled(downloadState);
			}
		}
	}

	/**
	 * Static and independent of the singleton. It submits a fixed package directly to the
	 * dispatcher without a DownloadState, so callback events for this URL find no entry and reach
	 * no observer. With no network, it shows a toast instead.
	 */
	public static void installDaemon(Context context) {
		if (NetStorageUtil.isNetworkAvailable(context)) {
			AppDownloadTask param = new AppDownloadTask("https://dl.vendor.example/release/daemon.apk",
					"手机助手", "", 
					"com.drarivik.ShouJiKong.AndroidDaemon.apk",
					"com.drarivik.ShouJiKong.AndroidDaemon",
					NetStorageUtil.getApkPath(null));
			try {
				DownloadDispatcher.getInstance(context).submit(param);
			} catch (DownloadException e) {
				e.handle(context);
			}
		} else
			Toast.makeText(context, ResourceHelper.getString(context, "kmob_connect_net_tips"), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Opens the apk at the path derived from the package name, without checking that the file
	 * exists.
	 */
	public final void installApk(AppInfo appInfo) {
		String fileName = NetStorageUtil.getApkPath(appInfo.packageName);
		File file = new File(fileName);
		FileJsonUtil.openFile(file, context);
	}

	private synchronized DownloadState getDownloadState(String key) {
		return (DownloadState) downloadStates.get(key);
	}

	public static boolean apkExists(String packageName) {
		File f = new File(NetStorageUtil.getApkPath(packageName));
		return f.exists();
	}

	/**
	 * Uses the same lock that ManagerLoadThread holds while it calls onLoaded, so the listener
	 * cannot be swapped mid-call. A listener set after loading has finished is not called.
	 */
	public final void setLoadListener(LoadListener loadListener) {
		synchronized (callbackLock) {
			this.loadListener = loadListener;
		}
	}

	/**
	 * 清除已用完的资源回调
	 */
	public final void clearLoadListener() {
		synchronized (callbackLock) {
			this.loadListener = null;
		}
	}

	/**
	 * 加载结束的回调
	 */
	LoadListener loadListener;

	/**
	 * Examples: 110 maps to 5000, 111 to 5001, 115 to 5002 and 113 to 5004; any other value gives
	 * -1.
	 */
	public static int toDownloadSource(int sourceType) {
		int source = -1;
		if (110 == sourceType)
			source = 5000;
		else if (111 == sourceType)
			source = 5001;
		else if (115 == sourceType)
			source = 5002;
		else if (113 == sourceType)
			source = 5004;

		return source;
	}
	
}
