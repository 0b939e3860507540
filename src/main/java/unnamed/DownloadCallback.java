/*
 * Listener that DownloadDispatcher calls through its main-thread handler, keyed by each task's
 * URL.
 */
package unnamed;

/**
 * 下载进度与结果的回调，以任务的下载地址为键，在主线程调用。
 */
public interface DownloadCallback {
	public void onProgress(String url, long downloaded, long total);

	public void onFinished(String url, boolean ok);

	public void onFailed(String url, Exception exception, long downloaded, long total);
}
