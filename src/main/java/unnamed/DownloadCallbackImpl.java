/*
 * Receives dispatcher callbacks keyed by URL, updates the matching DownloadState in
 * manager.downloadStates, and notifies observers from last to first. Finish and failure remove the
 * entry, and URLs with no tracked state are ignored.
 */
package unnamed;

import com.drarivik.kingmob.bean.AppInfo;

final class DownloadCallbackImpl implements DownloadCallback {
	final AppDownloadManager manager;

	DownloadCallbackImpl(final AppDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onProgress(String url, long downloaded, long total) {
		DownloadState downloadState = (DownloadState) manager.downloadStates.get(url);
		if (downloadState != null) {
			downloadState.downloadedBytes = downloaded;
			downloadState.totalBytes = total;
			// Example: 250 of 1000 bytes gives 25, then 26 after the +1; 1000 of 1000 stays 100.
			// Zero bytes read shows 1.
			int percent = (int) (downloaded * 100.0 / total);
			if (percent < 100)
				percent += 1;
			// Only a higher percent updates the state and notifies observers, so repeated or lower
			// values cause no calls.
			if (percent > downloadState.info.progress) {
				downloadState.info.progress = percent;
				downloadState.info.status = 141;
				downloadState.info.connecting = false;
		
				int count = manager.observerCount();
				if (count > 0) {
					for (; count-- > 0;) {
						DownloadObserver observer = (DownloadObserver) manager.observers
								.get(count);
						if (observer != null)
							observer.onDownloadProgress(downloadState);
					}
				}
			}
		}
	}

	@Override
	public final void onFinished(String url, boolean success) {
		DownloadState downloadState = (DownloadState) manager.downloadStates.remove(url);
		if (downloadState != null) {
			if (manager.statistics != null)
				manager.statistics.setPending(downloadState.info, success);
			
			// Statistics record the outcome first; progress is then cleared before observers run.
			downloadState.info.progress = 0;
			downloadState.info.connecting = false;

			int count = manager.observerCount();
			if (count > 0) {
				for (; count-- > 0;) {
					// 通知包信息改变。
					DownloadObserver observer = (DownloadObserver) manager.observers.get(count);
					if (observer != null)
						observer.onDownloadFinished(downloadState, success);
				}
			}
		}
	}

	@Override
	public final void onFailed(String url,
			Exception exception, long downloaded, long total) {
		DownloadState downloadState = (DownloadState) manager.downloadStates.remove(url);
		if (downloadState != null) {
			downloadState.downloadedBytes = downloaded;
			downloadState.totalBytes = total;
			// With a total of 0, the progress is left as it was.
			if (total != 0)
				downloadState.info.progress = (int) (downloaded * 100.0 / total);
			
			int count = manager.observerCount();
			if (count > 0) {
				for (; count-- > 0;) {
					DownloadObserver observer = (DownloadObserver) manager.observers.get(count);
					if (observer != null)
						observer.onDownloadFailed(downloadState);
				}
			}
			// After observers run, the info is marked with datType 47 and saved through
			// AppInfoManager.
			downloadState.info.datType = 47;
			AppInfoManager.getInstance().saveInfo(downloadState.info, true);
		}
	}
}
