package unnamed;

import com.drarivik.kingmob.bean.AppInfo;

/**
 * Tracks the range of reported values and notifies {@link AppInfoManager} when it widens.
 */
public final class DownloadProgressTracker {
    /**
     * Initial values of the tracked maximum and minimum
     */
    private static final int RANGE_MAX = -1;
    /**
     * Both start values lie outside the normal range. After reset, the first value such as 50
     * moves both bounds but notifies only once.
     */
    private static final int RANGE_MIN = 100000;
    
    /**
     * @param cb
     *            Callback notified when the range changes
     */
    public DownloadProgressTracker(AppInfoManager cb, StatusHolder holder) {
        this.mCallback = cb;
        this.mState = holder;
        this.reset(); 
    }

    /**
     * Call this to make the next value widen the range, and notify, again.
     */
    public final void reset() {
        this.mMaxValue = RANGE_MAX;
        this.mMinValue = RANGE_MIN;
    }
    
    public final void updateRange(int value, AppInfo info) {
        // Keeps it to one notification per call, even when a value widens both ends.
        boolean updated = false; 
        
        if (this.mMaxValue < value) {
            this.mMaxValue = value;
            notifyCallback(info);
            updated = true; 
        }
        if (this.mMinValue > value) {
            this.mMinValue = value;
            if (!updated) {
                notifyCallback(info);
            }
        }
    }

    /**
     * Notifies the callback about the app
     */
    private void notifyCallback(AppInfo info) {
        mCallback.reportAdShow(info);
    }

    /**
     * Largest value seen
     */
    private int mMaxValue;
    /**
     * Smallest value seen
     */
    private int mMinValue;

    private StatusHolder mState;

    /**
     * Callback notified when the range changes
     */
    private AppInfoManager mCallback;
}
