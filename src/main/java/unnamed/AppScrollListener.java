/*
 * Loads the next category page when a scroll ends with the footer in view. onScroll stores the
 * last visible position in the host, and onScrollStateChanged compares it with the footer's
 * position, sets the host's loading flag, shows the footer progress and asks the host's loader for
 * the next offset.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;

/**
 * 精品页滚动到页脚时加载下一个分类。
 */
final class AppScrollListener implements AbsListView.OnScrollListener {
	final AppListHost host;

	AppScrollListener(AppListHost host) {
		this.host = host;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 adapter items and 1 header the footer sits at position 21. While the loading
		// flag is set, no further request is made.
		if (host.appAdapter != null && !host.loading
				&& host.scrollPosition == host.appAdapter.getCount() + host.listView.getHeaderViewsCount()) {
			host.loading = true;
			host.moreText.setText(ResourceHelper.getString(host.getActivity(), "kmob_more_app"));
			host.moreText.setVisibility(View.VISIBLE);
			host.moreIcon.setVisibility(View.GONE);
			host.footProgress.setVisibility(View.VISIBLE);
			// The offset is incremented before the call, so the request is for one past the
			// current value.
			host.dataLoader.loadCategory(++host.pageOffset);
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		host.scrollPosition = firstVisibleItem + visibleItemCount - 1;
	}
}
