/*
 * Mutable record stored per download URL; the byte counts are filled in by the download callback.
 */
package unnamed;

import com.drarivik.kingmob.bean.AppInfo;

/**
 * 下载状态的一个持有者。保存了状态发生变化的下载。
 */
public final class DownloadState {
	public AppInfo info;
	public StatusHolder statusHolder;
	public long downloadedBytes;
	public long totalBytes;
}
