/*
 * Turns download manager events into calls on the fragment's action handler, so list rows follow
 * an app's download. Events are matched to listed apps by download URL through the fragment's
 * resultMap, or by package name through findAppInfo. The row holder is looked up by icon URL in
 * the shared viewHolders map, which yields null when no row shows that app. Every event is dropped
 * until the fragment has created its action handler.
 */
package unnamed;

import com.drarivik.kingmob.bean.AppInfo;

final class DownloadCallback2 implements DownloadObserver {

    final RecommendFragment owner;

    DownloadCallback2(RecommendFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onPackageChanged(String packageName) {
        // Package changes are matched by package name over the listed items, not through
        // resultMap.
        if (owner.hasActionHandler()) {
            AppInfo info = owner.findAppInfo(packageName);
            if (info != null) {
                owner.actionHandler.onOpen(info);
            }
        }
    }

    @Override
    public final void onDownloadFinished(DownloadState state,
            boolean success) {
        if (owner.hasActionHandler()) {
            AppInfo info = (AppInfo) owner.resultMap
                    .get(state.info.downloadUrl);
            if (info != null) {
                // The code passed depends on the outcome: 3000 when the download succeeded, 3003
                // otherwise. No holder is passed.
                if (success) {
                    owner.actionHandler.onInstall(null, info,
                    		3000);
                } else {
                    owner.actionHandler.onInstall(null, info,
                    		3003);
                }
            }
        }
    }

    @Override
    public final void onDownloadFailed(DownloadState state) {
        // A failure reports 3002, again without a holder.
        if (owner.hasActionHandler()) {
            AppInfo info = (AppInfo) owner.resultMap
                    .get(state.info.downloadUrl);
            if (info != null) {
                owner.actionHandler.onInstall(null, info,
                        3002);
            }
        }
    }

    /**
     * Copies the download progress into the listed app and refreshes its row.
     * 
     * @param state
     *            the download state
     */
    @Override
    public final void onDownloadProgress(DownloadState state) {
        if (owner.hasActionHandler()) {
            AppInfo info = (AppInfo) owner.resultMap
                    .get(state.info.downloadUrl);
            if (info != null) {
                // Progress and the connecting flag are copied into the listed app itself, so the
                // next getView for its row also shows them.
                info.progress = state.info.progress;
                info.connecting = state.info.connecting;
                // Null when no row is currently bound to this app's icon URL.
                AppViewHolder holder = (AppViewHolder) owner.viewHolders
                        .get(info.iconUrl);
                owner.actionHandler.onInstall(holder, info,
                        3001);
            }
        }
    }
    
    @Override
    public final void onDownloadCancelled(DownloadState state) {
        if (owner.hasActionHandler()) {
            AppInfo info = (AppInfo) owner.resultMap
                    .get(state.info.downloadUrl);
            if (info != null) {
                AppViewHolder holder = (AppViewHolder) owner.viewHolders
                        .get(info.iconUrl);
                // A cancelled download sends the app back through onDownload with its current row.
                owner.actionHandler.onDownload(holder, info);
            }
        }
    }

	@Override
	public final void onDownloadStarted(DownloadState state) {
		// The holder is keyed by the icon URL carried in the download state, while the app is
		// looked up by download URL; info is passed on whether or not it was found.
		AppViewHolder holder = (AppViewHolder)owner.viewHolders.get(state.info.iconUrl);
		if (owner.hasActionHandler()) {
                AppInfo info = (AppInfo) owner.resultMap.get(state.info.downloadUrl);
                owner.actionHandler.onCancel(holder,info);
		}
	}
}
