/*
 * Applies loading results to the boutique list on the handler's thread, chosen by msg.what: 2
 * shows new data, 3 and 4 show failure states, 5 removes the footer, and 6 refreshes install
 * states.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * 精品页（AppListHost）的界面消息，来自 RecommendCache / CategoryLoadThread / PendingCheckCallback。
 */
final class AppListHandler extends Handler {
	final AppListHost host;

	AppListHandler(AppListHost host) {
		this.host = host;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages that arrive while the host has no activity or no list view are dropped.
		if (host.getActivity() == null || host.listView == null)
			return;
		switch (msg.what) {
		case 2: // 分类数据已就绪
			AppListHost.onDataLoaded(host);
			AppListHost.showMoreFooter(host);
			host.appAdapter.notifyDataSetChanged();
			break;
		case 3: // 没有解析出应用
			AppListHost.showAnalysisFailed(host);
			host.loading = false;
			break;
		case 4: // 请求失败
			AppListHost.showConnectionFailed(host);
			host.loading = false;
			break;
		case 5: // 七个分类都已加载
			AppListHost.removeFooter(host);
			host.loading = false;
			break;
		case 6: // 已安装列表已读出
			host.refreshAppStatus();
			if (host.appAdapter != null)
				host.appAdapter.notifyDataSetChanged();
			break;
		}
	}
}
