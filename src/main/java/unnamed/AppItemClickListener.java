/*
 * Opens the detail page for a tapped app row and reports the click. The list position is shifted
 * past the header views to index the host's app list.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.drarivik.kingmob.bean.AppInfo;

/**
 * 精品页列表项点击：打开应用详情（列表头部是专题横幅）。
 */
final class AppItemClickListener implements AdapterView.OnItemClickListener {
	final AppListHost host;

	AppItemClickListener(AppListHost host) {
		this.host = host;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// With one header, position 3 becomes index 2.
		int index = position - host.listView.getHeaderViewsCount();
		// Header and footer positions fall outside this range and are ignored.
		if (index >= 0 && index < host.appList.size()) {
			AppInfo info = (AppInfo) host.appList.get(index);
			AppListHost.openAppDetail(host, info);
			host.appInfoManager.reportDetailClick(info);
		}
	}
}
