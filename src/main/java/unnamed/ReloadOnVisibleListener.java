package unnamed;

/**
 * Reloads when the state turns visible while more loading is blocked
 */
final class ReloadOnVisibleListener implements BatteryStateListener { 
    /**
     * Host activity
     */
    final RecommendActivity mOwner;

    ReloadOnVisibleListener(RecommendActivity owner) { 
        mOwner = owner; 
    }

    @Override
    public final void onStateChanged(boolean online) {
        // Acts only when loading was blocked and the state turns online. It unregisters itself, so
        // it fires at most once per registration.
        if (!mOwner.mCanLoadMore && online) {
            /*
             * reset for another loading request
             */
            mOwner.mFetchInProgress = false;
            mOwner.mCanLoadMore = true;

            mOwner.mListenerHub.removeListener(this);
            RecommendLoadTask task = new RecommendLoadTask(mOwner);
            task.execute(new Void[] { null, null, null });
        }
    }
}
