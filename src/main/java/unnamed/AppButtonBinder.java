/*
 * Updates a list row's button text, background and progress bar from download callbacks, picking
 * text and background by status code from the resources supplied at construction. Each callback
 * casts its ActionInfo argument to AppItemHolder, so callers must pass a holder of that type. The
 * handler is shared across callbacks: onCancel queues message 1 with a delay, and onDownload, any
 * non-progress onInstall, and the first progress tick remove it again.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.drarivik.kingmob.bean.AppInfo;

/**
 * Binds download button texts and backgrounds to app states.
 */
public final class AppButtonBinder extends AppActionHandler {
    /**
     * @param activity
     *            The parent activity for getting resources
     * @param holder
     *            Display state object
     * @param textIds
     *            Texts for the button
     * @param backgrounds
     *            Backgrounds for the button
     * @param handler
     *            Handler for delayed status requests
     */
    public AppButtonBinder(Activity activity, StatusHolder holder, int[] textIds, int[] backgrounds, Handler handler) {
        // The activity and holder go to AppActionHandler; the arrays are indexed directly by the
        // callbacks, so backgrounds needs at least five entries (index 4 is read) and textIds at
        // least one.
        super(activity, holder);
        mTextIds = textIds;
        mBackgroundIds = backgrounds;
        mHandler = handler;
    }

    @Override
    public final void onDownload(ActionInfo viewHolder, AppInfo info) {
        final AppItemHolder holder = (AppItemHolder) viewHolder;

        // Drops a pending message 1 queued by onCancel so it does not fire after the row returns
        // to the download state.
        mHandler.removeMessages(1);
        info.progress = 0;
        // info.status is tested only after the downloader's updateStatus call on the same object.
        downloader.updateStatus(info);
        // Only statuses 140 and 144 change the button; for any other status the text and
        // background stay as they were, though the progress bar is still hidden.
        if (info.status == 140) {
            holder.mButton.setText(ResourceHelper.getString(activity, "kmob_btn_download_text"));
            holder.mButton.setBackgroundResource(mBackgroundIds[0]);
        } else if (info.status == 144) {
            holder.mButton.setText(ResourceHelper.getString(activity, "kmob_btn_update_text"));
            holder.mButton.setBackgroundResource(mBackgroundIds[4]);
        }
        holder.mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onInstall(ActionInfo viewHolder, AppInfo info, int status) {
        final AppItemHolder holder = (AppItemHolder) viewHolder;
        // Progress ticks (3001) leave the bar and the pending message alone; every other status
        // hides the bar and removes message 1.
        if (status != 3001) {
            holder.mProgressBar.setVisibility(View.GONE);
            mHandler.removeMessages(1);
        }

        if (status == 3000) {
            holder.mButton.setBackgroundResource(mBackgroundIds[3]);
            holder.mButton.setText(ResourceHelper.getString(activity, "kmob_btn_install_text"));
        } else if (status == 3002) {
            holder.mButton.setBackgroundResource(mBackgroundIds[0]);
            holder.mButton.setText(ResourceHelper.getString(activity, "kmob_btn_download_text"));
        } else if (status == 142) {
            holder.mButton.setBackgroundResource(mBackgroundIds[0]);
            holder.mButton.setText(ResourceHelper.getString(activity, "kmob_btn_download_text"));
        } else if (status == 141) {
            holder.mButton.setBackgroundResource(mBackgroundIds[0]);
            holder.mButton.setText(ResourceHelper.getString(activity, "kmob_btn_download_text"));
        } else if (status == 143) {
            // Status 143 is the only branch that disables the button; nothing in this class
            // enables it again.
            holder.mButton.setBackgroundResource(mBackgroundIds[3]);
            holder.mButton.setText(ResourceHelper.getString(activity, "kmob_btn_installed_text"));
            holder.mButton.setEnabled(false);
        } else if (status == 3001) {
            int scale = info.progress;
            int visibility = holder.mProgressBar.getVisibility();
            // Only the first progress tick, while the bar is still hidden, shows the bar and
            // clears the button background; later ticks only update the value and text.
            if (visibility != View.VISIBLE) {
                mHandler.removeMessages(1);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.mButton.setBackgroundResource(0);
            }

            holder.mProgressBar.setProgress(scale);

            // ResourceHelper.getString supplies the id of a format string that Activity.getString
            // fills with the progress value; for example, progress 42 is passed as Integer 42.
            holder.mButton.setText(activity.getString(
                ResourceHelper.getString(activity, "kmob_download_process_tip"),
                Integer.valueOf((scale))));
        }
    }

    @Override
    public final void onCancel(ActionInfo viewHolder, AppInfo info) {
        final AppItemHolder holder = (AppItemHolder) viewHolder;
        holder.mProgressBar.setVisibility(View.GONE);
        // Cancel shows background 1 and the first text id, then schedules message 1 with arg1 = 1
        // after mRetryDelayMs, unless onDownload or onInstall removes it first.
        holder.mButton.setBackgroundResource(mBackgroundIds[1]);
        holder.mButton.setText(mTextIds[0]);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1,
            1, 0), this.mRetryDelayMs);
    }

    /**
     * Opening an app causes no change to the row.
     */
    @Override
    public final void onOpen(AppInfo info) {
    }

    /**
     * Text resource ids; only index 0 is read.
     */
    private final int[] mTextIds; 
    /**
     * Background resource ids; the callbacks read indexes 0, 1, 3 and 4.
     */
    private final int[] mBackgroundIds;
    
    private Handler mHandler; 
    /**
     * Delay in milliseconds before message 1 is delivered after a cancel.
     */
    private int mRetryDelayMs = 500; 

}
