/*
 * Abstract base that reacts to a click on an app entry by its status: 140 or 144 reports the click
 * and starts a download, 141 reports and cancels the running download, and 142 runs the onAction
 * hook and installs the APK. Subclasses supply the onCancel, onDownload, onInstall and onOpen
 * callbacks. The constructor fetches the shared PrefsStore, AppDownloadManager and AppInfoManager
 * singletons, so the first construction needs RecommendManager.mContext to be set.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.RecommendManager;

/** 
 下载动作
 */
public abstract class AppActionHandler {
	protected Activity activity;
	protected boolean busy = false;
	protected AppDownloadManager downloader;
	protected StatusHolder state;
	protected PrefsStore prefs;
	protected AppInfoManager appInfoManager;

	public AppActionHandler(Activity activity, StatusHolder statusHolder) {
		this.activity = activity;
		state = statusHolder;
		prefs = PrefsStore.getInstance(RecommendManager.mContext);
		downloader = AppDownloadManager.getInstance(this.activity.getApplicationContext());
		appInfoManager = AppInfoManager.getInstance();
	}

	public final void handleClick(AppInfo info, ActionInfo actionInfo, int downloadSource) {
		// Progress is reset to 0 before a new download starts; with a null downloadUrl the click
		// is still reported and progress still reset, but nothing is downloaded.
		if (info.status == 140 || info.status == 144) {
			appInfoManager.reportDownloadClick(info, state);
			info.progress = 0;

			if (info.downloadUrl != null) {
				// A download needs both a network connection and a mounted SD card, otherwise only
				// a short toast with the kmob_connect_net_tips string is shown.
				if (NetStorageUtil.isNetworkAvailable(activity) && NetStorageUtil.isSdCardMounted())
					downloader.startDownload(info, state, downloadSource);
				else
					Toast.makeText(activity, ResourceHelper.getStringRes(activity, "kmob_connect_net_tips"), Toast.LENGTH_SHORT).show();
			}
		} else if (info.status == 141) {
			appInfoManager.reportCancel(info, state);
			downloader.cancelDownload(info);
		} else if (info.status == 142) {
			// onAction runs before installApk, so an override sees the action before installation
			// begins; the base version does nothing.
			onAction(actionInfo);
			downloader.installApk(info);
		}
	}

	public abstract void onCancel(ActionInfo actioninfo, AppInfo appinfo);

	public abstract void onDownload(ActionInfo actioninfo, AppInfo appinfo);

	public abstract void onInstall(ActionInfo actioninfo, AppInfo appinfo, int i);

	public abstract void onOpen(AppInfo appinfo);

	protected void onAction(ActionInfo actioninfo) {

	}
}
