/*
 * A DownloadTask for one app's apk, and the type DownloadDispatcher.submit takes. getSource and
 * getAppInfo return the two public fields, which callers set after construction.
 */
package unnamed;

import com.drarivik.kingmob.bean.AppInfo;

/**
 * 下载一个应用的 apk。
 */
public final class AppDownloadTask extends DownloadTask {
	public AppInfo appInfo;
	/** 下载来源 5000..5004 */
	public int type;

	public AppDownloadTask(String url, String name, String desc, String fileName, String packageName, String dirPath) {
		super(url, name, desc, fileName, packageName, dirPath);
	}

	@Override
	public final int getSource() {
		return type;
	}

	@Override
	public final Object getAppInfo() {
		return appInfo;
	}
}
