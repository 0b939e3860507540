/*
 * On each tab load, builds the hot list's views and, only on the first pass while needsInit is
 * true, attaches the hot click and scroll listeners before clearing the flag.
 */
package unnamed;

final class HotTabCallback implements TabCallback {

    final HotListFragment owner;

    HotTabCallback(HotListFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onTabLoaded() {
        owner.initViews();
        if (owner.needsInit) {
            owner.listView.setOnItemClickListener(new HotItemClickListener(
            		owner));
            owner.listView.setOnScrollListener(new HotScrollListener(
            		owner));
            owner.needsInit = false;
        }
    }
}
