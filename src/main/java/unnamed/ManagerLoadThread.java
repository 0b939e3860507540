/*
 * Background thread that records every installed package's version code in installedVersions, then
 * calls the load listener. The package manager is fetched lazily under packageLock, the same lock
 * AppPackageListener uses.
 */
package unnamed;

import android.content.pm.PackageInfo;

import java.util.List;

final class ManagerLoadThread extends Thread {
	final AppDownloadManager manager;

	ManagerLoadThread(final AppDownloadManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		boolean hasPackageManager = false;
		// 先读取系统包管理器。
		synchronized (manager.packageLock) {
			if (manager.packageManager == null)
				manager.packageManager = manager.context.getPackageManager();
			if (manager.packageManager != null)
				hasPackageManager = true;
		}

		if (hasPackageManager) {
			// 列出所有的包。
			List<PackageInfo> packages = manager.packageManager.getInstalledPackages(0);
			if (packages != null) {
				for (PackageInfo packageInfo : packages) {
					manager.installedVersions.put(packageInfo.packageName,
							packageInfo.versionCode);
				}

				// Runs only when the package list is non-null. It holds callbackLock, so
				// setLoadListener and clearLoadListener cannot change the listener during the
				// call.
				synchronized (manager.callbackLock) {
					if (manager.loadListener != null)
						manager.loadListener.onLoaded();
				}
			}
		}
	}
}
