/*
 * On each tab load, builds the rank list's views and, only on the first pass while needsInit is
 * true, attaches the rank click and scroll listeners before clearing the flag.
 */
package unnamed;

final class RankTabCallback implements TabCallback {

    final RankListFragment owner;

    RankTabCallback(RankListFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onTabLoaded() {
        owner.initViews();
        if (owner.needsInit) {
            owner.listView.setOnItemClickListener(new RankItemClickListener(
            		owner));
            owner.listView.setOnScrollListener(new RankScrollListener(
            		owner));
            owner.needsInit = false;
        }
    }
}
