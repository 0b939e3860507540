/*
 * Receives download events and forwards them to the host activity's item binder as onInstall,
 * onDownload, onCancel or onOpen calls. Apps are looked up by download URL in mAppMap or by
 * package name in mAppList, and row views by icon URL in mHolderMap. Every forwarding call waits
 * until hasItemBinder is true, so events that arrive earlier are dropped.
 */
package unnamed;

import com.drarivik.kingmob.bean.AppInfo;

/**
 * Dispatches download status changes to the host activity's item binder.
 */
final class RecommendDownloadListener implements DownloadObserver { 
    /**
     * Host activity
     */
    final RecommendActivity mOwner;
    
    RecommendDownloadListener(RecommendActivity owner) { 
        this.mOwner = owner; 
    } 
    
    @Override
    public final void onPackageChanged(String pkgName) {
        /*
         * Get app info, <code>null</code> means unknown
         */
        AppInfo info;
        if(mOwner.hasItemBinder()) {
            // Only apps present in the displayed list are forwarded to onOpen.
            info = mOwner.findAppByPackage(pkgName);
            if(info != null) {
                mOwner.mItemBinder.onOpen(info);
            }
        }
    }

    @Override
    public final void onDownloadFinished(DownloadState state, boolean succeed) {
        if(mOwner.hasItemBinder()) {
            // Success and failure both go to onInstall, as status 3000 or 3003, with no row
            // holder.
            AppInfo taskInfo = (AppInfo) this.mOwner.mAppMap.get(state.info.downloadUrl);
            if(taskInfo != null) { 
                if (succeed) {
                    mOwner.mItemBinder.onInstall(null, taskInfo, 3000);
                } else {
                    mOwner.mItemBinder.onInstall(null, taskInfo, 3003);
                }
            }
        }
    }

    @Override
    public final void onDownloadFailed(DownloadState state) {
        if(mOwner.hasItemBinder()) {
            AppInfo taskInfo = (AppInfo) this.mOwner.mAppMap.get(state.info.downloadUrl);
            if(taskInfo != null) { 
                // A failed download is reported to onInstall as status 3002.
                mOwner.mItemBinder.onInstall(null, taskInfo, 3002);
            }
        }
    }

    @Override
    public final void onDownloadProgress(DownloadState state) {
        if(mOwner.hasItemBinder()) {
            AppInfo taskInfo = (AppInfo) this.mOwner.mAppMap.get(state.info.downloadUrl);
            if(taskInfo != null) { 
                // copy the new progress into the listed app info
                taskInfo.progress = state.info.progress;
                taskInfo.connecting = state.info.connecting;
                // The row holder is found by icon URL and is null when none is stored under that
                // URL.
                AppViewHolder holder = (AppViewHolder) mOwner.mHolderMap.get(taskInfo.iconUrl);
                mOwner.mItemBinder.onInstall(holder, taskInfo, 3001);
            }
        }
    }
    
    @Override
    public final void onDownloadCancelled(DownloadState state) { 
        if(mOwner.hasItemBinder()) {
            AppInfo info = (AppInfo) mOwner.mAppMap.get(state.info.downloadUrl);
            if(info != null) {
                AppViewHolder holder = (AppViewHolder) mOwner.mHolderMap.get(info.iconUrl);
                // A cancelled download returns the row to the download state.
                mOwner.mItemBinder.onDownload(holder, info);
            }
        } 
    }

    @Override
    public final void onDownloadStarted(DownloadState state) {
        // The holder is looked up before the binder check; a started download is forwarded to
        // onCancel.
        AppViewHolder holder = (AppViewHolder) mOwner.mHolderMap.get(state.info.iconUrl);
        if(mOwner.hasItemBinder()) {
            AppInfo info = (AppInfo) mOwner.mAppMap.get(state.info.downloadUrl);
            mOwner.mItemBinder.onCancel(holder, info);
        }
    }
}
