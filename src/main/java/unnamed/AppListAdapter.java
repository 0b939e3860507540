/*
 * Binds app entries to list rows for the recommendation lists, reusing recycled row views through
 * the AppViewHolder stored as their tag. Each bind refreshes the app's download status from the
 * shared AppDownloadManager, then picks the action button's look from that status and fills in
 * title, brief, progress, rank and icon. The holder map, download manager and image loader come
 * from the hosting fragment. Rows registered here under their icon URL are the ones the fragment's
 * download callbacks later find and update. The item list is held by reference, so entries the
 * host appends appear once it calls notifyDataSetChanged.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.ui.RecyclingImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class AppListAdapter extends BaseAdapter {

    /**
     * Must also implement View.OnClickListener: getView casts it to one for each row's action
     * area, so any other fragment fails with ClassCastException on the first bind.
     */
    final Fragment owner;

    /**
     * Shared with the host; maps an app's icon URL to the holder currently showing it, which lets
     * download callbacks reach the visible row.
     */
    private final HashMap viewHolders;

    private final AppDownloadManager downloadManager;

    private final ImageLoader imageCache;
    
    /**
     * Replaced in the constructor by the host's own list, which is used directly rather than
     * copied.
     */
    private List items = new ArrayList();

    private DownloadProgressTracker showTracker;

    /**
     * if to display the rank of the list
     */
    private boolean showRank;

    /**
     * Rank visibility is chosen by the caller, and every collaborator is read from the fragment's
     * fields, so those fields must be set before the adapter is built.
     */
    AppListAdapter(RecommendFragment fragment, List apps,
            boolean rank) {
        this(fragment, apps, rank, fragment.appInfoManager, fragment.statusHolder,
                fragment.viewHolders, fragment.downloadManager, fragment.imageCache);
    }

    /** 精品页的列表，不显示排名 */
    AppListAdapter(AppListHost host, List apps) {
        this(host, apps, false, host.appInfoManager, host.stateHolder,
                host.viewHolders, host.downloadManager, host.imageCache);
    }

    private AppListAdapter(Fragment fragment, List apps, boolean rank,
            AppInfoManager cacheManager, StatusHolder cacheConfig, HashMap holders,
            AppDownloadManager downloads, ImageLoader images) {
        super();
        owner = fragment;
        items = apps;
        showTracker = new DownloadProgressTracker(cacheManager,
                cacheConfig);
        this.showRank = rank;
        viewHolders = holders;
        downloadManager = downloads;
        imageCache = images;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or reordered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent) {
        // The tracker is given the row position and its app before anything else is bound.
        AppInfo holderInfo = (AppInfo) items.get(position);
        showTracker.updateRange(position, holderInfo);

        AppViewHolder holder;
        FragmentActivity act = owner.getActivity();
        // A fresh row is inflated and its child views are looked up once. The holder is stored as
        // the tag of both the row and its action area, so the fragment's click handler can recover
        // it from the clicked view.
        if (convertView == null) {
            holder = new AppViewHolder();
            convertView = LayoutInflater.from(act).inflate(ResourceHelper
                    .getLayoutId(act, "kmob_app_recommend_list_item"), null);
            holder.rankView = (TextView) convertView.findViewById(ResourceHelper
                    .getId(act, "kmob_recomm_app_rank"));
            holder.titleView = (TextView) convertView.findViewById(ResourceHelper
                    .getId(act, "kmob_recomm_app_title"));
            holder.iconView = (RecyclingImageView) convertView
                    .findViewById(ResourceHelper.getId(act, "kmob_recomm_app_icon"));
            holder.descriptionView = ((TextView) convertView.findViewById(ResourceHelper
                    .getId(act, "kmob_recomm_app_description")));
            holder.containerView = convertView.findViewById(ResourceHelper
                    .getId(act, "kmob_recomm_app_opeartor_layout"));
            holder.actionButton = ((TextView) convertView.findViewById(ResourceHelper
                    .getId(act, "kmob_recomm_app_opeartor")));
            holder.progressBar = (ProgressBar) convertView.findViewById(ResourceHelper
                    .getId(act, "kmob_app_down_progressbar"));
            holder.containerView.setTag(holder);
            convertView.setTag(holder);
            holder.containerView.setOnClickListener((View.OnClickListener) owner);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        
        // drop the stale mapping of a recycled holder.
        if (holder.itemKey != null &&
                holder == viewHolders.get(holder.itemKey)) {
        	viewHolders.remove(holder.itemKey);
        }
        
        // Re-keys the holder by this app's icon URL. An app with no icon URL gets no map entry, so
        // download callbacks cannot reach its row. If two apps share an icon URL, the row bound
        // later takes the entry.
        holder.itemKey = holderInfo.iconUrl;
        // Lets a click on the action area find the app again in the host's item list.
        holder.index = position;
        if (holder.itemKey != null) {
            viewHolders.put(holder.itemKey, holder);
        }
        // The status must be refreshed first because the branches below read holderInfo.status.
        downloadManager.refreshStatus(holderInfo);
        // Resets the default text color on every bind. Only the installed branch overrides it, and
        // without this reset a recycled installed row would keep that color.
        holder.actionButton.setTextColor(owner.getResources().getColor(ResourceHelper.getColor(act,"kmob_btn_default_text_color")));
    	if(holderInfo.status == 140){//download
    	  holder.progressBar.setVisibility(View.GONE);
    	  holder.descriptionView.setVisibility(View.VISIBLE);
    	  holder.actionButton.setBackgroundResource(
    		    		ResourceHelper.getDrawable(act,"kmob_btn_rec_download_selector"));
    	  holder.actionButton
        		.setText(ResourceHelper.getString(act,"kmob_btn_download_text"));
        	
    	}else if(holderInfo.status == 144){//update
    	  holder.progressBar.setVisibility(View.GONE);
    	  holder.descriptionView.setVisibility(View.VISIBLE);
    	  holder.actionButton.setBackgroundResource(
    	    		ResourceHelper.getDrawable(act,"kmob_btn_rec_update_selector"));
    	  holder.actionButton
    	   		.setText(ResourceHelper.getString(act,"kmob_btn_update_text"));
        	
    	}else if(holderInfo.status == 141){//cancel
    	  // Status 141 is the only state in which the progress bar takes the description's place.
    	  holder.progressBar.setVisibility(View.VISIBLE);
    	  holder.descriptionView.setVisibility(View.GONE);
    	  holder.actionButton.setBackgroundResource(
    		    	ResourceHelper.getDrawable(act,"kmob_btn_rec_cancel_selector"));
    	  holder.actionButton
    			.setText(ResourceHelper.getString(act,"kmob_btn_cancel_text"));
        	
    	}else if(holderInfo.status == 142){//install
    	  holder.progressBar.setVisibility(View.GONE);
    	  holder.descriptionView.setVisibility(View.VISIBLE);
    	  holder.actionButton.setBackgroundResource(
    	    		ResourceHelper.getDrawable(act,"kmob_btn_rec_install_selector"));
    	  holder.actionButton
        	 		.setText(ResourceHelper.getString(act,"kmob_btn_install_text"));
        }else if(holderInfo.status == 143){//installed
    	  holder.actionButton
				.setText(ResourceHelper.getString(act,"kmob_btn_installed_text"));
    	  holder.actionButton.setTextColor(owner.getResources().getColor(ResourceHelper.getColor(act,"kmob_btn_installed_text_color")));
    	  // Resource id 0 removes the button background, leaving only the text.
    	  holder.actionButton.setBackgroundResource(0);
    	  holder.progressBar.setVisibility(View.GONE);
    	  holder.descriptionView.setVisibility(View.VISIBLE);
        }
    	//real content.
    	holder.rankView.setText(String.valueOf((position + 1)) + ".");
    	// Rank text is always set, for example position 0 gives "1.", but it is shown only when
    	// showRank is true.
    	if(this.showRank){
    		holder.rankView.setVisibility(View.VISIBLE);
    	}else{
    		holder.rankView.setVisibility(View.GONE);
    	}//end if
    	holder.titleView.setText(holderInfo.name);
    	holder.descriptionView.setText(holderInfo.brief);
    	holder.progressBar.setProgress(holderInfo.progress);
    	// A null result is still set, so a recycled row does not keep the previous app's icon.
    	BitmapDrawable bd = imageCache.loadDrawable(
                holderInfo.iconUrl, true, false, true);
        if (bd == null) {
            holder.iconView.setImageDrawable(null);
        } else {
            holder.iconView.setImageDrawable(bd);
        }
        return convertView;
    }
}
