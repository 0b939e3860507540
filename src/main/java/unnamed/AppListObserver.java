/*
 * Forwards download events to a list screen. Each callback finds the host's AppInfo by download
 * URL or package, then calls host.actionHandler. Finish and failure pass code 3000 for success,
 * 3003 for an unsuccessful finish and 3002 for failure; progress passes 3001. Progress, cancel and
 * start also look up the row's AppViewHolder in host.viewHolders by icon URL. Every callback skips
 * the handler when the host has none.
 */
package unnamed;

import com.drarivik.kingmob.bean.AppInfo;

final class AppListObserver implements DownloadObserver {
	final AppListHost host;

	AppListObserver(final AppListHost host) {
		this.host = host;
	}

	@Override
	public final void onPackageChanged(final String appPackage) {
		// 包变化，则交给处理器按已安装处理。
		if (host.hasActionHandler()) {
			// A package change is forwarded as onOpen, which in DetailButtonController sets status
			// 143 and redraws.
			AppInfo newInfo = host.findAppInfo(appPackage);
			if (newInfo != null)
				host.actionHandler.onOpen(newInfo);
		}
	}
	
	@Override
	public final void onDownloadFailed(final DownloadState downloadState) {
		if (host.hasActionHandler()) {
			AppInfo appInfo = host
					.findAppInfoByKey(downloadState.info.downloadUrl);
			if (appInfo != null) {
				host.actionHandler.onInstall(null, appInfo, 3002);
			}
		}
	}

	@Override
	public final void onDownloadFinished(final DownloadState downloadState,
			boolean success) {
		if (host.hasActionHandler()) {
			AppInfo appInfo = host
					.findAppInfoByKey(downloadState.info.downloadUrl);
			if (appInfo != null) {
				if (success) {
					host.actionHandler.onInstall(null, appInfo, 3000);
				} else {
					host.actionHandler.onInstall(null, appInfo, 3003);
				}
			}
		}
	}

	@Override
	public final void onDownloadProgress(final DownloadState downloadState) {
		if (host.hasActionHandler()) {
			AppInfo appInfo = host
					.findAppInfoByKey(downloadState.info.downloadUrl);
			if (appInfo != null) {
				// Copies progress and connecting into the entry found by URL, so the row reads
				// current values.
				appInfo.progress = downloadState.info.progress;
				appInfo.connecting = downloadState.info.connecting;

				AppViewHolder viewHolder = (AppViewHolder) host.viewHolders
						.get(appInfo.iconUrl);
				host.actionHandler.onInstall(viewHolder, appInfo, 3001);
			}
		}
	}

	@Override
	public final void onDownloadCancelled(final DownloadState downloadState) {
		if (host.hasActionHandler()) {
			AppInfo appInfo = host
					.findAppInfoByKey(downloadState.info.downloadUrl);
			if (appInfo != null) {
				AppViewHolder viewHolder = (AppViewHolder) host.viewHolders
						.get(appInfo.iconUrl);
				host.actionHandler.onDownload(viewHolder, appInfo);
			}
		}
	}

	@Override
	public final void onDownloadStarted(final DownloadState downloadState) {
		// The holder is looked up before the handler check. appInfo may be null when no entry
		// matches, and DetailButtonController.onCancel accepts a null info.
		AppViewHolder viewHolder = (AppViewHolder) host.viewHolders
				.get(downloadState.info.iconUrl);

		if (host.hasActionHandler()) {
			AppInfo appInfo = host
					.findAppInfoByKey(downloadState.info.downloadUrl);
			
			host.actionHandler.onCancel(viewHolder, appInfo);
		}
	}
}
