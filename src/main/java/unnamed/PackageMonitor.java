/*
 * Process-wide singleton that passes a package change to each non-null entry in its listener list.
 * It then removes that package's update_down_market_ preference if that preference is true. Only
 * the Context given on the first getInstance call is kept, and later ones are ignored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 外部主动通知包变化的入口，将变化分发给所有监听者。
 */
public final class PackageMonitor {
	private static PackageMonitor instance;

	private Context context;

	private PackageMonitor(Context context) {
		this.context = context;
	}
	
	public static synchronized PackageMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new PackageMonitor(context);
		}
		return instance;
	}

	List listeners;

	public final void notifyPackageChanged(String appPackage) {
		if (listeners != null) {
			int count = listeners.size();
			if (count > 0) {
				// Walks the list from the last index down to 0, so listeners are notified in
				// reverse order.
				for (; count-- > 0;) {
					// 通知包信息改变。
					PackageListener onChangeListener = (PackageListener) listeners
							.get(count);
					if (onChangeListener != null)
						onChangeListener.onPackageChanged(appPackage);
				}
			}
		}
		
		if (context != null &&
				PrefsStore.getInstance(context).prefs.getBoolean("update_down_market_" + appPackage, false)) {
			SharedPreferences.Editor ed = PrefsStore.getInstance(context).prefs.edit();
			ed.remove("update_down_market_" + appPackage);
			ed.commit();
		}
	}
}
