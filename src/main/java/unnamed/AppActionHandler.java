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

	public AppActionHandler(Activity activity, StatusHolder statusholder) {
		this.activity = activity;
		state = statusholder;
		prefs = PrefsStore.getInstance(RecommendManager.mContext);
		downloader = AppDownloadManager.getInstance(this.activity.getApplicationContext());
		appInfoManager = AppInfoManager.getInstance();
	}

	public final void handleClick(AppInfo appinfo, ActionInfo actioninfo, int i) {
		if (appinfo.status == 140 || appinfo.status == 144) {
			appInfoManager.reportDownloadClick(appinfo, state);
			appinfo.progress = 0;

			if (appinfo.downloadUrl != null) {
				if (NetStorageUtil.isNetworkAvailable(activity) && NetStorageUtil.isSdCardMounted())
					downloader.startDownload(appinfo, state, i);
				else
					Toast.makeText(activity, ResourceHelper.getStringRes(activity, "kmob_connect_net_tips"), Toast.LENGTH_SHORT).show();
			}
		} else if (appinfo.status == 141) {
			appInfoManager.reportCancel(appinfo, state);
			downloader.cancelDownload(appinfo);
		} else if (appinfo.status == 142) {
			onAction(actioninfo);
			downloader.installApk(appinfo);
		}
	}

	public abstract void onCancel(ActionInfo actioninfo, AppInfo appinfo);

	public abstract void onDownload(ActionInfo actioninfo, AppInfo appinfo);

	public abstract void onInstall(ActionInfo actioninfo, AppInfo appinfo, int i);

	public abstract void onOpen(AppInfo appinfo);

	protected void onAction(ActionInfo actioninfo) {

	}
}
