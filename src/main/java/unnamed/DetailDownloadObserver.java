/*
 * Observer for the detail screen. Each event is compared with the AppInfo that AppDetailActivity
 * shows, by download URL or package name, and events for other apps are ignored. Matching events
 * go to the activity's download controller with its download views, using the same 3000-range
 * codes as AppListObserver. Status and progress are written directly onto the activity's AppInfo.
 */
package unnamed;

import com.drarivik.kingmob.recommend.AppDetailActivity;

public final class DetailDownloadObserver implements DownloadObserver {
	final AppDetailActivity activity;

	public DetailDownloadObserver(final AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPackageChanged(final String appPackage) {
		// Sets status 143 and passes 143 itself as the code, not one of the 3000-range codes the
		// other callbacks use.
		if (appPackage == null || !appPackage.equals(AppDetailActivity.getAppInfo(activity).packageName)) {
			return;
		}

		AppDetailActivity.getAppInfo(activity).status = 143;

		// 显示已安装
		AppDetailActivity.getDownloadController(activity).onInstall(AppDetailActivity.getDownloadViews(activity),
				AppDetailActivity.getAppInfo(activity), 143);
	}

	@Override
	public final void onDownloadFailed(final DownloadState downloadState) {
		// 下载失败，通知界面状态。
		if (AppDetailActivity.getAppInfo(activity).downloadUrl == null
				|| !AppDetailActivity.getAppInfo(activity).downloadUrl.equals(downloadState.info.downloadUrl))
			return;

		AppDetailActivity.getDownloadController(activity).onInstall(AppDetailActivity.getDownloadViews(activity),
				AppDetailActivity.getAppInfo(activity), 3002);
	}

	@Override
	public final void onDownloadFinished(final DownloadState downloadState,
			boolean success) {
		// On success, the status becomes 142 before onInstall gets 3000. On failure, onInstall
		// gets 3003 and then the status manager recomputes the status.
		String url = downloadState.info.downloadUrl;
		if (AppDetailActivity.getAppInfo(activity).downloadUrl == null
				|| !AppDetailActivity.getAppInfo(activity).downloadUrl.equals(url))
			return;

		if (success) {
			AppDetailActivity.getAppInfo(activity).status = 142;

			AppDetailActivity.getDownloadController(activity).onInstall(AppDetailActivity.getDownloadViews(activity),
					AppDetailActivity.getAppInfo(activity), 3000);
		} else {
			AppDetailActivity.getDownloadController(activity).onInstall(AppDetailActivity.getDownloadViews(activity),
					AppDetailActivity.getAppInfo(activity), 3003);
			AppDetailActivity.getStatusManager(activity).updateStatus(AppDetailActivity.getAppInfo(activity));
		}
	}

	@Override
	public final void onDownloadProgress(final DownloadState downloadState) {
		String url = downloadState.info.downloadUrl;

		// Here the event URL is null-checked rather than the shown app's URL.
		if (url == null || !url.equals(AppDetailActivity.getAppInfo(activity).downloadUrl))
			return;

		int newProgress = downloadState.info.progress;
		AppDetailActivity.getAppInfo(activity).progress = newProgress;
		AppDetailActivity.getAppInfo(activity).connecting = downloadState.info.connecting;

		AppDetailActivity.getDownloadController(activity).onInstall(AppDetailActivity.getDownloadViews(activity),
				AppDetailActivity.getAppInfo(activity), 3001);
	}

	@Override
	public final void onDownloadCancelled(final DownloadState downloadState) {
		// 是当前显示的应用，则恢复按钮的默认状态。
		if (AppDetailActivity.getAppInfo(activity).downloadUrl == null
				|| !AppDetailActivity.getAppInfo(activity).downloadUrl.equals(downloadState.info.downloadUrl))
			return;

		// onDownload recomputes the status and restores the download or update button.
		AppDetailActivity.getDownloadController(activity).onDownload(AppDetailActivity.getDownloadViews(activity),
				AppDetailActivity.getAppInfo(activity));
	}

	@Override
	public final void onDownloadStarted(final DownloadState downloadState) {
		// 只有在同一个应用的情况下才与之联动，修改按钮状态，显示进度条。
		if (AppDetailActivity.getAppInfo(activity).downloadUrl == null
				|| !AppDetailActivity.getAppInfo(activity).downloadUrl.equals(downloadState.info.downloadUrl))
			return;

		// onCancel marks status 141 and shows the cancel button with the progress bar.
		AppDetailActivity.getDownloadController(activity).onCancel(AppDetailActivity.getDownloadViews(activity),
				AppDetailActivity.getAppInfo(activity));
	}
}
