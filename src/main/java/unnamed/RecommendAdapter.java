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
    private DownloadProgressTracker binder;
    private boolean showRank;
    final RecommendActivity host;

    RecommendAdapter(RecommendActivity activity, List apps) {
        super();
        this.apps = new ArrayList();
        host = activity;
        this.apps = apps;
        binder = new DownloadProgressTracker(activity.mAppTracker, activity.mDisplayState);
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
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppInfo appInfo = (AppInfo) apps.get(position);
        binder.updateRange(position, appInfo);
        RecommendActivity activity = host;
        if (convertView == null) {
            AppViewHolder newHolder = new AppViewHolder();
            convertView = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(activity, "kmob_app_recommend_list_item"),
                    null);
            newHolder.rank = ((TextView) convertView.findViewById(ResourceHelper.getId(activity, "kmob_recomm_app_rank")));
            newHolder.title = ((TextView) convertView.findViewById(ResourceHelper.getId(activity, "kmob_recomm_app_title")));
            newHolder.icon = ((RecyclingImageView) convertView.findViewById(ResourceHelper.getId(activity,
                    "kmob_recomm_app_icon")));
            newHolder.description = ((TextView) convertView.findViewById(ResourceHelper.getId(activity, "kmob_recomm_app_description")));
            newHolder.operatorLayout = convertView.findViewById(ResourceHelper.getId(activity, "kmob_recomm_app_opeartor_layout"));
            newHolder.operatorButton = ((TextView) convertView.findViewById(ResourceHelper.getId(activity, "kmob_recomm_app_opeartor")));
            newHolder.progressBar = ((ProgressBar) convertView.findViewById(ResourceHelper.getId(activity, "kmob_app_down_progressbar")));
            newHolder.operatorLayout.setTag(newHolder);
            convertView.setTag(newHolder);
            newHolder.operatorLayout.setOnClickListener(host);
        }
        AppViewHolder holder = (AppViewHolder) convertView.getTag();
        // Unregister the holder from the icon URL it showed before being recycled
        if (holder.url != null && holder == host.mHolderMap.get(holder.url)) {
            host.mHolderMap.remove(holder.url);
        }
        holder.url = appInfo.iconUrl;
        holder.position = position;
        if (holder.url != null) {
            host.mHolderMap.put(holder.url, holder);

        }
        host.mDownloadManager.refreshState(appInfo);
        holder.operatorButton.setTextColor(host.getResources().getColor(ResourceHelper.getColor(activity,
                "kmob_btn_default_text_color")));
        if (appInfo.state == 140) {
            holder.progressBar.setVisibility(8);
            holder.description.setVisibility(0);
            holder.operatorButton.setBackgroundResource(ResourceHelper.getDrawable(activity, "kmob_btn_rec_download_selector"));
            holder.operatorButton.setText(ResourceHelper.getString(activity, "kmob_btn_download_text"));
        } else if (appInfo.state == 144) {
            holder.progressBar.setVisibility(8);
            holder.description.setVisibility(0);
            holder.operatorButton.setBackgroundResource(ResourceHelper.getDrawable(activity, "kmob_btn_rec_update_selector"));
            holder.operatorButton.setText(ResourceHelper.getString(activity, "kmob_btn_update_text"));
        } else if (appInfo.state == 141) {
            holder.progressBar.setVisibility(0);
            holder.description.setVisibility(8);
            holder.operatorButton.setBackgroundResource(ResourceHelper.getDrawable(activity, "kmob_btn_rec_cancel_selector"));
            holder.operatorButton.setText(ResourceHelper.getString(activity, "kmob_btn_cancel_text"));
        } else if (appInfo.state == 142) {
            holder.progressBar.setVisibility(8);
            holder.description.setVisibility(0);
            holder.operatorButton.setBackgroundResource(ResourceHelper.getDrawable(activity, "kmob_btn_rec_install_selector"));

            holder.operatorButton.setText(ResourceHelper.getString(activity, "kmob_btn_install_text"));
        } else if (appInfo.state == 143) {
            holder.operatorButton.setText(ResourceHelper.getString(activity, "kmob_btn_installed_text"));
            holder.operatorButton.setTextColor(host.getResources().getColor(ResourceHelper.getColor(activity,
                    "kmob_btn_installed_text_color")));
            holder.operatorButton.setBackgroundResource(0);;
            holder.progressBar.setVisibility(8);
            holder.description.setVisibility(0);
        }
        holder.rank.setText(new StringBuilder().append(position + 1).append(".").toString());
        if (showRank) {
            holder.rank.setVisibility(0);
        } else {
            holder.rank.setVisibility(8);
        }
        holder.title.setText(appInfo.name);
        holder.description.setText(appInfo.description);
        holder.progressBar.setProgress(appInfo.progress);
        BitmapDrawable iconDrawable = host.mImageCache.loadDrawable(appInfo.iconUrl, true, false, true);
        if (iconDrawable == null) {
            holder.icon.setImageDrawable(null);
        } else {
            holder.icon.setImageDrawable(iconDrawable);
        }
        return convertView;
    }
}
