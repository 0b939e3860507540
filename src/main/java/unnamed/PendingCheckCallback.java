/*
 * Load callback that sends message 6 to the host's UI handler only when the download manager
 * reports at least one installed version.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

final class PendingCheckCallback implements LoadListener {
	final AppListHost owner;

	PendingCheckCallback(AppListHost _host) {
		owner = _host;
	}

	public final void onLoaded() {
		final ConcurrentHashMap map = owner.downloadManager.getInstalledVersions();
		if ((map != null) && (map.size() != 0))
			owner.uiHandler.sendEmptyMessage(6);
	}
}
