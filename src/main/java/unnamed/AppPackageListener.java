/*
 * Handles package change events, but only for packages that have a PrefsStore entry, which
 * startInstall writes. It deletes the cached apk and records the package's current version code.
 * It then notifies every observer, cancels the download notification mapped to the package, and
 * drops the package from statistics.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

final class AppPackageListener implements PackageListener {
	final AppDownloadManager manager;

	AppPackageListener(final AppDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPackageChanged(final String appPackage) {
		// A value of -1 from getInt is taken to mean no stored entry.
		if (TextUtils.isEmpty(appPackage) || manager.context == null
				|| -1 == PrefsStore.getInstance(
								manager.context).getInt(appPackage))
			return;

		File file = new File(NetStorageUtil.getApkPath(appPackage));
		if (file.exists())
			file.delete();
		
		boolean hasPackageManager = false;
		// 先读取系统包管理器。
		synchronized (manager.packageLock) {
			if (manager.packageManager == null)
				manager.packageManager = manager.context.getPackageManager();
			if (manager.packageManager != null)
				hasPackageManager = true;
		}

		if (hasPackageManager) {
			try {
				// getPackageInfo throws when the package is absent, for example after removal. The
				// exception is swallowed, so installedVersions keeps its previous value for that
				// package.
				int versionCode = 
					manager.packageManager.getPackageInfo(appPackage, 0).versionCode;
				manager.installedVersions.put(appPackage, versionCode);
			} catch (Exception e) {
			}
		}

		int count = manager.observerCount();
		if (count > 0) {
			for (; count-- > 0;) {
				// 通知包信息改变。
				DownloadObserver observer = (DownloadObserver) manager.observers
						.get(count);
				if (observer != null)
					observer.onPackageChanged(appPackage);
			}
		}

		// idsByPackage maps a package name to its notification id.
		if (DownloadDispatcher.idsByPackage.get(appPackage) != null) {
			int id = ((Integer) DownloadDispatcher.idsByPackage.get(appPackage)).intValue();
			DownloadNotifier.cancelNotification(manager.context, id);
		}
		if (manager.statistics != null)
			manager.statistics.remove(appPackage);
	}
}
