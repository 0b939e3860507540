/*
 * For a broadcast that carries a data URI, calls getInstance on RecommendManager and
 * AppDownloadManager, discarding the results, then passes the URI's scheme-specific part (the
 * package name) to PackageMonitor.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kingmob.recommend.RecommendManager;

/**
 * 应用安装或替换后通知 PackageMonitor（PACKAGE_ADDED / PACKAGE_REPLACED，scheme package）。
 */
public final class PackageChangeReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getData() == null)
			return;
		RecommendManager.getInstance(context.getApplicationContext());
		AppDownloadManager.getInstance(context);
		PackageMonitor.getInstance(context.getApplicationContext()).notifyPackageChanged(intent.getData().getSchemeSpecificPart());
	}
}
