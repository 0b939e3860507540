/*
 * Callbacks through which the manager, its download callback and the package listener report
 * package changes and each download's start, progress, cancel, finish and failure. Implementations
 * are registered with addObserver.
 */
package unnamed;

public interface DownloadObserver {
	public void onPackageChanged(final String appPackage);

	/**
	 * 通知开始下载应用信息。
	 */
	public void onDownloadStarted(final DownloadState downloadState);

	public void onDownloadCancelled(final DownloadState downloadState);

	public void onDownloadProgress(final DownloadState downloadState);

	/**
	 * 下载结束的回调。isShowDetail为false时表示下载未成功。
	 */
	public void onDownloadFinished(final DownloadState downloadState,
			boolean success);

	public void onDownloadFailed(final DownloadState downloadState);
}
