/*
 * List adapter that binds recommended-app entries to recycled rows. Each row shows a title, a
 * description, an optional rank, an icon and an action button styled by download status. Each
 * bound row's holder is registered in the host's mHolderMap under its icon URL, which is how
 * RecommendIconCallback finds the row when an icon loaded in the background arrives. Clicks on the
 * button container go to the host, which can read the row's holder from that view's tag.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.ui.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

final class RecommendAdapter extends BaseAdapter {
    private List apps;
    private DownloadProgressTracker showTracker;
    private boolean showRank;
    final RecommendActivity host;

    RecommendAdapter(RecommendActivity activity, List apps) {
        super();
        this.apps = new ArrayList();
        host = activity;
        this.apps = apps;
        // The tracker is built from the host's app tracker and display state, and it is given each
        // position as it is bound.
        showTracker = new DownloadProgressTracker(activity.mAppTracker, activity.mDisplayState);
        showRank = false;
    }

    @Override
    public final int getCount() {
        return apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they don't stay stable when the list changes.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppInfo appInfo = (AppInfo) apps.get(position);
        showTracker.updateRange(position, appInfo);
        if (convertView == null) {
            // Views are inflated and looked up only when there is no recycled view; later binds
            // reuse the holder kept in the tag.
            AppViewHolder newHolder = new AppViewHolder();
            convertView = LayoutInflater.from(host).inflate(ResourceHelper.getLayout(host, "kmob_app_recommend_list_item"),
                    null);
            newHolder.rankView = ((TextView) convertView.findViewById(ResourceHelper.getId(host, "kmob_recomm_app_rank")));
            newHolder.titleView = ((TextView) convertView.findViewById(ResourceHelper.getId(host, "kmob_recomm_app_title")));
            newHolder.iconView = ((RecyclingImageView) convertView.findViewById(ResourceHelper.getId(host,
                    "kmob_recomm_app_icon")));
            newHolder.descriptionView = ((TextView) convertView.findViewById(ResourceHelper.getId(host, "kmob_recomm_app_description")));
            newHolder.containerView = convertView.findViewById(ResourceHelper.getId(host, "kmob_recomm_app_opeartor_layout"));
            newHolder.actionButton = ((TextView) convertView.findViewById(ResourceHelper.getId(host, "kmob_recomm_app_opeartor")));
            newHolder.progressBar = ((ProgressBar) convertView.findViewById(ResourceHelper.getId(host, "kmob_app_down_progressbar")));
            // The holder is set as the container's tag as well as the row's, so the shared click
            // listener can read it from the clicked view.
            newHolder.containerView.setTag(newHolder);
            convertView.setTag(newHolder);
            newHolder.containerView.setOnClickListener(host);
        }
        AppViewHolder holder = (AppViewHolder) convertView.getTag();
        // Unregister the holder from the icon URL it showed before being recycled
        if (holder.itemKey != null && holder == host.mHolderMap.get(holder.itemKey)) {
            // The entry is removed only while the map still points at this holder, so a newer row
            // showing the same URL keeps its entry.
            host.mHolderMap.remove(holder.itemKey);
        }
        holder.itemKey = appInfo.iconUrl;
        holder.index = position;
        if (holder.itemKey != null) {
            // Rows with a null icon URL are not registered, so they cannot receive late icons.
            host.mHolderMap.put(holder.itemKey, holder);

        }
        // Status is refreshed before styling so the button reflects the current download state.
        host.mDownloadManager.refreshStatus(appInfo);
        // The default text color is restored on each bind because the 143 branch changes it and
        // rows are recycled.
        holder.actionButton.setTextColor(host.getResources().getColor(ResourceHelper.getColor(host,
                "kmob_btn_default_text_color")));
        // Each status value picks the button background and label, and whether the progress bar or
        // the description shows. A status outside 140 to 144 leaves these as the recycled row had
        // them.
        if (appInfo.status == 140) {
            holder.progressBar.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(ResourceHelper.getDrawable(host, "kmob_btn_rec_download_selector"));
            holder.actionButton.setText(ResourceHelper.getString(host, "kmob_btn_download_text"));
        } else if (appInfo.status == 144) {
            holder.progressBar.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(ResourceHelper.getDrawable(host, "kmob_btn_rec_update_selector"));
            holder.actionButton.setText(ResourceHelper.getString(host, "kmob_btn_update_text"));
        } else if (appInfo.status == 141) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.descriptionView.setVisibility(View.GONE);
            holder.actionButton.setBackgroundResource(ResourceHelper.getDrawable(host, "kmob_btn_rec_cancel_selector"));
            holder.actionButton.setText(ResourceHelper.getString(host, "kmob_btn_cancel_text"));
        } else if (appInfo.status == 142) {
            holder.progressBar.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(ResourceHelper.getDrawable(host, "kmob_btn_rec_install_selector"));

            holder.actionButton.setText(ResourceHelper.getString(host, "kmob_btn_install_text"));
        } else if (appInfo.status == 143) {
            holder.actionButton.setText(ResourceHelper.getString(host, "kmob_btn_installed_text"));
            holder.actionButton.setTextColor(host.getResources().getColor(ResourceHelper.getColor(host,
                    "kmob_btn_installed_text_color")));
            // Background resource 0 removes the button background.
            holder.actionButton.setBackgroundResource(0);;
            holder.progressBar.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.VISIBLE);
        }
        // The rank is position + 1, so position 0 shows "1."; it stays hidden unless showRank is
        // set, and the constructor sets it false.
        holder.rankView.setText(new StringBuilder().append(position + 1).append(".").toString());
        if (showRank) {
            holder.rankView.setVisibility(View.VISIBLE);
        } else {
            holder.rankView.setVisibility(View.GONE);
        }
        holder.titleView.setText(appInfo.name);
        holder.descriptionView.setText(appInfo.brief);
        holder.progressBar.setProgress(appInfo.progress);
        // Called with memoryOnly true and rounded true. On a cache miss the icon is cleared here
        // and filled in later by the callback through mHolderMap.
        BitmapDrawable iconDrawable = host.mImageCache.loadDrawable(appInfo.iconUrl, true, false, true);
        if (iconDrawable == null) {
            holder.iconView.setImageDrawable(null);
        } else {
            holder.iconView.setImageDrawable(iconDrawable);
        }
        return convertView;
    }
}
