/*
 * Base fragment for paged app lists. It inflates a shared layout, and initViews, which runs only
 * while needsInit is set, wires up the views, footer, download manager and image loader, then
 * starts the first LoadAppsTask. Each fetched page goes through parseResponse, which keeps a
 * running count and stores apps that have a download URL in resultMap. It then goes through
 * showResult, which sets the screen for the result code, merges resultMap into items without
 * duplicates, and creates the adapter and action handler on first use. Download events arrive
 * through DownloadCallback2 and row button clicks arrive in onClick, and both end in the action
 * handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.RecommendManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecommendFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    protected AppDownloadManager downloadManager;

    ImageLoader imageCache;

    // Page -page Index
    int pageIndex;

    // provides the shared image cache.
    private RecommendManager recommendManager;

    protected LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    private TextView loadingText;

    /**
     * initViews does nothing while this is false.
     */
    protected boolean needsInit = true;
    protected AppActionHandler actionHandler;

    protected ListView listView;
    protected AppListAdapter adapter = null;

    /**
     * Icon URL to row holder, shared with the adapter and read by download callbacks; created in
     * initViews.
     */
    protected HashMap viewHolders;

    protected PrefsStore prefsStore;

    protected LinearLayout moreFooter;
    protected TextView moreText;
    protected ImageView moreIcon;
    protected ProgressBar moreProgress;

    protected AppInfoManager appInfoManager;
    protected StatusHolder statusHolder;

    /**
     * result map.
     */
    protected Map resultMap = null;
    // apps shown in the list, without duplicates.
    protected List items = new ArrayList();
    /**
     * Format string that takes one integer.
     */
    protected String urlFormat = "http://feed.example//data/rank-t2-p%d.json";

    protected int cursor = -1;
    protected int loadedPages = 0;
    /**
     * Set by a scroll listener before a page load and cleared at the end of showResult.
     */
    protected boolean isLoading = false;
    protected boolean showFooter = true;
    /**
     * Overwritten by the response's total field whenever it is present.
     */
    protected int totalCount = 10000;
    /**
     * Sum of the count fields of pages that carried apps.
     */
    protected int loadedCount = 0;
    protected int sourceType;
    // indicate start page for fetching data json.
    protected int startPage;
    /**
     * Written by the scroll listener's onScroll.
     */
    protected int lastVisibleItem;

    private boolean paused = false;
    private boolean autoRefresh = true;

    /**
     * Created with the fragment, so the same instances are passed both when registering and when
     * removing.
     */
    private DownloadObserver downloadListener = new DownloadCallback2(this);
    private ImageCallback imageListener = new ImageLoadCallback(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "kmob_fragment_base"), container, false);
        return rootView;
    }

    protected final void initViews() {
        if (needsInit) {
            Context ctx = getActivity();
            appInfoManager = AppInfoManager.getInstance();
            statusHolder = new StatusHolder();
            statusHolder.checked = false;

            FragmentActivity act = getActivity();
            loadingLayout = (LinearLayout) rootView.findViewById(ResourceHelper
                    .getId(act, "kmob_app_loading_layout"));
            loadingBar = (ProgressBar) rootView.findViewById(ResourceHelper
                    .getId(act, "kmob_loading_progressbar"));
            listView = (ListView) rootView.findViewById(ResourceHelper
                    .getId(act, "kmob_listview"));
            moreFooter = (LinearLayout) LayoutInflater.from(
                    getActivity()).inflate(
                    ResourceHelper.getLayoutId(act, "kmob_app_recommend_more"), null);
            // With showFooter false the footer is still inflated and its views looked up; it just
            // never enters the list.
            if (showFooter) {
                listView.addFooterView(this.moreFooter);
            }
            this.moreText = ((TextView) moreFooter.findViewById(
                    ResourceHelper.getId(act, "kmob_tv_recommend_more")));
            this.moreIcon = ((ImageView) moreFooter
                    .findViewById(ResourceHelper.getId(act, "kmob_img_recommend_more")));
            this.moreProgress = ((ProgressBar) moreFooter
                    .findViewById(ResourceHelper.getId(act, "kmob_footprogress")));
            loadingText = ((TextView) rootView
                    .findViewById(ResourceHelper.getId(act, "kmob_loading_progressbar_text")));
            this.recommendManager = RecommendManager.getInstance(ctx
                    .getApplicationContext());
            downloadManager = AppDownloadManager.getInstance(ctx);
            // Registered once here and removed in onDestroy; the image listener is re-added on
            // each resume and removed on pause.
            downloadManager.addObserver(downloadListener);
            downloadManager.refreshNonSystemPackages();
            this.imageCache = recommendManager.mImageCache;
            // The first page load starts here. initViews reads rootView, so it must run after
            // onCreateView.
            new LoadAppsTask(this).execute(null,null, null);
            viewHolders = new HashMap();
            prefsStore = PrefsStore.getInstance(ctx);

            // Tapping the loading area retries; see onClick.
            loadingLayout.setOnClickListener(this);
            if (imageCache != null) {
                imageCache.addListener(imageListener);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-added on each resume because onPause removes it.
        if (imageCache != null) {
            imageCache.addListener(imageListener);
        }
        if (adapter != null) {
            // Rebinding the rows makes getView re-read each app's download status.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        if (imageCache != null) {
            imageCache.removeListener(imageListener);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (this.downloadManager != null) {
            // Nulling the manager makes a second call skip the removal.
            downloadManager.removeObserver(this.downloadListener);
            downloadManager = null;
        }

        if (viewHolders != null && viewHolders.size() > 0) {
            // Detaches the drawable from every tracked icon view before the map is emptied.
            for (Iterator i = viewHolders.values().iterator(); i.hasNext();) {
                AppViewHolder temp = (AppViewHolder) i.next();
                if (temp != null) {
                    temp.iconView.setImageDrawable(null);
                }
            }
            this.viewHolders.clear();
        }

        super.onDestroy();
    }

    final boolean hasActionHandler() {
        return (this.actionHandler != null);
    }

    /**
     * Returns 190 when the page yields at least one app and 193 otherwise. A missing or
     * non-integer count returns 193 at once and leaves the counts untouched. For example, a page
     * with count 10 and an empty data array adds 10 here and subtracts it again below. resultMap
     * must already be assigned when a page carries apps, since it is written without a null check.
     */
    int parseResponse(JSONObject jo) {
        // check n total count
        try {
            int n = jo.getInt("count");
            this.loadedCount += n;
        } catch (Exception e) {
            return 193;
        }
        // total is optional; without it totalCount keeps its earlier value.
        try {
            int t = jo.getInt("total");
            this.totalCount = t;
        } catch (Exception ignore) {
            // ignore.
        }

        // extract the data now ,jo may be the last page with no data.
        ArrayList dataAppInfo = null;
        // A missing or unparsable data array is treated like an empty page.
        try {
            dataAppInfo = AppInfo.fromJsonArray(jo.getJSONArray("data"));
        } catch (Exception exception) {
            // ignore
        }
        if (dataAppInfo != null && dataAppInfo.size() > 0) {

            Iterator iterator = dataAppInfo.iterator();
            AppInfo info = null;
            while (iterator.hasNext()) {
                info = (AppInfo) iterator.next();
                // An apk already on disk overrides whatever updateStatus set and marks the app
                // installable (142).
                downloadManager.updateStatus(info);
                if (AppDownloadManager.apkExists(info.packageName)) {
                    info.status = 142;
                }
                // Apps without a download URL are dropped here, so they never reach items either.
                if (!TextUtils.isEmpty(info.downloadUrl)) {
                    this.resultMap.put(info.downloadUrl, info);
                }
            }
            return 190;
        }
        // no data on this page.
        this.loadedCount -= jo.optInt("count"); // 没有加入应用: 不算已加载
        return 193;
    }

    /**
     * The result code picks the screen state. The merge and adapter step after the switch runs for
     * every code as long as resultMap is set. showRank is used only once, when the adapter is
     * first created.
     */
    protected void showResult(int result,boolean showRank) {
        switch (result) {
	        case 190:
	           listView.setVisibility(View.VISIBLE);
	           this.moreText.setText(ResourceHelper.getString(getActivity(), "kmob_more_app"));
	           this.moreIcon.setVisibility(View.VISIBLE);
	           this.moreProgress.setVisibility(View.GONE);
	           loadingLayout.setVisibility(View.GONE);
	           // Only a successful page advances the page counters.
	           loadedPages++;
	           pageIndex ++;
	           break;
	        case 191:
	            // Removing the footer ends paging in the UI; any exception from the list view is
	            // swallowed.
	            try{
			        if (listView != null && moreFooter != null) {
			             listView.removeFooterView(moreFooter);
			        }
	            }catch(Exception e){
	            	
	            }
	            break;
	        case 192:
	           // With nothing loaded yet, the failure takes over the whole screen. Otherwise the
	           // list stays visible and the footer shows the reset-net text.
	           if(this.resultMap.isEmpty()){
		   	           loadingLayout.setVisibility(View.VISIBLE);
		   	           loadingBar.setVisibility(View.GONE);
		   	           listView.setVisibility(View.GONE);
		   	           loadingText.setText(ResourceHelper.getString(getActivity(), "kmob_app_connection_failed_try_again"));
	           }else{
	        	   listView.setVisibility(View.VISIBLE);
	        	   this.moreProgress.setVisibility(View.GONE);
	               this.moreText.setVisibility(View.VISIBLE);
	        	   this.moreIcon.setVisibility(View.VISIBLE);
			       this.moreText.setText(ResourceHelper.getString(getActivity(), "kmob_reset_net"));
	           }
	           break;
	        case 193:
		           loadingLayout.setVisibility(View.VISIBLE);
		           loadingBar.setVisibility(View.GONE);
		           listView.setVisibility(View.GONE);
		           loadingText.setText(ResourceHelper.getString(getActivity(), "kmob_app_recommend_analysis_fail"));
		           break;
	        default:
	             break;
        }
        
        // items only grows. Entries already present according to equals are skipped, so reloading
        // a page adds no duplicate rows.
        if (resultMap != null) {
            Iterator entryIterator = resultMap.values().iterator();
            AppInfo info = null;
            while (entryIterator.hasNext()) {
                info = (AppInfo) entryIterator.next();
                // ensure unique in list
                if(!items.contains(info)){
                	this.items.add(info);
                }
            }
            // The action handler is created together with the adapter. Until the first result with
            // a non-null resultMap, hasActionHandler stays false and download callbacks are
            // ignored.
            if (adapter == null) {
            	// Create list adapter until now.
            	adapter = new AppListAdapter(this, this.items,showRank);
            	listView.setAdapter(adapter);
                actionHandler = new DetailButtonController(getActivity(),statusHolder,adapter);
            }
            // The list is told to refresh only after a successful page.
            if (result == 190) {
                this.adapter.notifyDataSetChanged();
            }
        } 
	   // Cleared for every result, so the next scroll to the end can start another load.
	   isLoading = false;
    }

    @Override
    public void onClick(View view) {
        Activity act = getActivity();
        // reload again.
        if (view == this.loadingLayout) {
            // Retrying from the full-screen message puts the text back to loading and starts a new
            // page task.
            this.loadingText.setText(ResourceHelper.getString(act, "kmob_loading_app"));
            this.loadingLayout.setOnClickListener(this);
            new LoadAppsTask(this).execute(null, null, null);
        } else if (view.getId() == ResourceHelper.getId(act, "kmob_recomm_app_opeartor_layout")
                && hasActionHandler()) {
            // download button is clicked.
            AppViewHolder temp = (AppViewHolder) view.getTag();
            // The holder's index, set in getView, gives the app's position in items.
            AppInfo info = (AppInfo) this.items.get(temp.index);
            this.actionHandler.handleClick(info, temp,AppDownloadManager.toDownloadSource(sourceType));
        }
    }

    /**
     * Find in the listed apps.
     * 
     * @param packageName
     *            the package name to find
     * @return the matching app info, or null
     */
    protected final AppInfo findAppInfo(final String packageName) {
        // Linear scan that returns the first app whose package name matches; packageName must not
        // be null.
        Iterator iterator = this.items.iterator();
        AppInfo info = null;
        while (iterator.hasNext()) {
            info = (AppInfo) iterator.next();
            if (packageName.equals(info.packageName))
                return info;
        }
        return null;
    }
}
