/*
 * Loads the next page of RecommendActivity's list when a scroll ends at the footer. It sets the
 * activity's loading flag, shows the footer progress and starts a RecommendLoadTask.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;

/**
 * RecommendActivity 的列表滚到页脚时加载下一页。
 */
public final class RecommendScrollListener implements AbsListView.OnScrollListener {
	final RecommendActivity host;
	private int lastVisibleItem;

	public RecommendScrollListener(RecommendActivity activity) {
		host = activity;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Header views are not counted here, unlike in AppScrollListener: with 20 items, the
		// footer's position is 20 only when the list has no header.
		if (host.mAdapter != null && lastVisibleItem == host.mAdapter.getCount() && !host.mLoading) {
			host.mLoading = true;
			host.mMoreText.setText(ResourceHelper.getString(host, "kmob_more_app"));
			host.mMoreText.setVisibility(View.VISIBLE);
			host.mMoreIcon.setVisibility(View.GONE);
			host.mFootProgress.setVisibility(View.VISIBLE);
			new RecommendLoadTask(host).execute(new Void[] { null, null, null });
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}
}
