/*
 * Triggers paging for the rank list: onScroll records the index of the last visible row, and every
 * scroll-state change checks that index to decide whether to start a new LoadAppsTask.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;

final class RankScrollListener implements AbsListView.OnScrollListener {

    final RankListFragment owner;

    RankScrollListener(RankListFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, first row 10 with 6 rows visible gives lastVisibleItem 15, which fires only
        // when the adapter holds 15 items; isLoading keeps a second task from starting while it
        // stays true.
        if (owner.lastVisibleItem == owner.adapter.getCount() && !owner.isLoading) {
            //set loading to true.
        	owner.isLoading = true;
            owner.moreText.setText(
                    ResourceHelper.getString(owner.getActivity(),"kmob_more_app"));
            // The footer shows the "more" text and the progress spinner in place of the icon while
            // the load runs.
            owner.moreText.setVisibility(View.VISIBLE);
            owner.moreIcon.setVisibility(View.GONE);
            owner.moreProgress.setVisibility(View.VISIBLE);
            // load the application now.
            new LoadAppsTask(owner).execute(null, null, null);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        owner.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }
}
