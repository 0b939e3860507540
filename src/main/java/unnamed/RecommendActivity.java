/*
 * Shows a paged list of recommended apps. onCreate and taps on the loading screen start a
 * RecommendLoadTask, loadNextPage fetches and parses one page and returns a result code, and
 * updateViewState applies such a code to the loading screen, footer and list. Parsed apps are
 * keyed by download URL in mAppMap so download events can find them, while mAppList holds the same
 * objects in display order for the adapter. The adapter and mItemBinder are created on the first
 * updateViewState that finds mAppMap set; until then hasItemBinder is false, and download events
 * and row clicks are ignored.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.RecommendManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity class for recommend functions.
 */
public class RecommendActivity extends Activity implements OnClickListener {
    /**
     * Extra adapter for drawing application item
     */
    protected RecommendAdapter mAdapter = null;
    /**
     * The map for storing application recommend information, made for quick
     * search when received download status from other component
     */
    protected Map mAppMap = null;
    /**
     * The list for storing application recommend information, the real store
     * container for displaying list view
     */
    protected List mAppList = new ArrayList();
    /**
     * Handler for item actions
     */
    protected AppActionHandler mItemBinder;
    /**
     * The URL template for downloading recommend data pages
     */
    protected String mUrlTemplate = "http://catalog.example//data/rank-t2-p%d.json";
    /**
     * Offset parameter of the page request
     */
    protected int mRequestOffset = -1;
    /**
     * Page parameter of the page request
     */
    protected int mRequestPage = 0;
    /**
     * Whether a page is being loaded
     */
    protected boolean mLoading = false;
    /**
     * Whether to display footer or not
     */
    protected boolean mShowFooter = true;
    /**
     * The total items
     */
    protected int mTotalCount = 10000;
    /**
     * Already added items
     */
    protected int mLoadedCount = 0;
    /**
     * Current page
     */
    int mCurrentPage;

    /**
     * Reset to false by ReloadOnVisibleListener before it starts a new load.
     */
    boolean mFetchInProgress = false;
    /**
     * While false, ReloadOnVisibleListener starts another load on the next online notification and
     * sets it back to true.
     */
    boolean mCanLoadMore = true;

    /**
     * Request type passed to the page request and to item clicks
     */
    protected int mRequestType;
    /**
     * First page to request
     */
    protected int mStartPage;

    /**
     * Shared listener registry from which ReloadOnVisibleListener unregisters itself after it
     * triggers a reload.
     */
    NetExceptionHelper mListenerHub;

    /**
     * Display state passed to the item binder
     */
    protected StatusHolder mDisplayState;

    protected PrefsStore mPrefs;

    /**
     * image loader finish callback
     */
    private ImageCallback mImageLoadListener;

    private BatteryStateListener mVisibilityListener;

    /**
     * UI listener for all download status
     */
    private DownloadObserver mDownloadListener;

    protected AppInfoManager mAppTracker;

    AppDownloadManager mDownloadManager;
    /**
     * Icon loader shared with RecommendManager; this activity adds its icon callback in onResume
     * and removes it in onPause.
     */
    ImageLoader mImageCache;

    /**
     * for storing view holders
     */
    protected HashMap mHolderMap;

    private RecommendManager mRecommendManager;
    private ProgressBar mLoadingBar;
    private TextView mLoadingText;
    protected ListView mListView;
    protected ImageView mMoreIcon;
    protected TextView mMoreText;
    protected ProgressBar mFootProgress;
    protected LinearLayout mFooterView;
    protected LinearLayout mLoadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "kmob_fragment_base"));

        findViewById(ResourceHelper.getId(this, "kmob_a_title")).setVisibility(View.VISIBLE);

        // All three listeners hold this activity; only the download listener is registered here,
        // and the icon callback is added in onResume.
        this.mVisibilityListener = new ReloadOnVisibleListener(this);
        this.mDownloadListener = new RecommendDownloadListener(this);
        this.mImageLoadListener = new RecommendIconCallback(this);

        /*
         * Init members 
         */
        this.mAppTracker = AppInfoManager.getInstance();
        this.mListenerHub = NetExceptionHelper.getInstance();

        this.mDisplayState = new StatusHolder();
        // checked starts false; StatReporter reads this flag to choose between event codes when it
        // is handed this state.
        this.mDisplayState.checked = false;


        mLoadingLayout = (LinearLayout) findViewById(ResourceHelper.getId(this, "kmob_app_loading_layout"));
        mLoadingBar = (ProgressBar) findViewById(ResourceHelper.getId(this,  "kmob_loading_progressbar"));
        mListView = (ListView) findViewById(ResourceHelper.getId(this,  "kmob_listview"));
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(ResourceHelper.getLayout(this,  "kmob_app_recommend_more"), null);

        // The footer is added here, before updateViewState calls setAdapter, because older Android
        // ListView versions accept footers only before an adapter is set.
        if (mShowFooter) {
            mListView.addFooterView(mFooterView);
        }

        mMoreText = (TextView) mFooterView.findViewById(ResourceHelper.getId(this, "kmob_tv_recommend_more"));
        mMoreIcon = (ImageView) mFooterView.findViewById(ResourceHelper.getId(this, "kmob_img_recommend_more"));
        mFootProgress = (ProgressBar) mFooterView.findViewById(ResourceHelper.getId(this, "kmob_footprogress"));
        mLoadingText = (TextView) findViewById(ResourceHelper.getId(this, "kmob_loading_progressbar_text"));
        /*
         * initial object
         */
        mRecommendManager = RecommendManager.getInstance(this.getApplicationContext());
        mDownloadManager = AppDownloadManager.getInstance(this);
        // Stays registered until onDestroy; events that arrive before the adapter exists are
        // dropped by the hasItemBinder checks.
        mDownloadManager.addObserver(mDownloadListener);

        mImageCache = mRecommendManager.mImageCache;

        RecommendLoadTask task = new RecommendLoadTask(this);
        // Starts loading the first page in the background.
        task.execute(new Void[] { null, null, null });
        mHolderMap = new HashMap();
        
        mPrefs = PrefsStore.getInstance(this.getApplicationContext());
        
        // Tapping the loading screen retries the load; see onClick.
        mLoadingLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mImageCache.addListener(mImageLoadListener);
        if (this.mAdapter != null) {
            // Redraws the rows on return so they reflect the current item state.
            this.mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Are we ready for call mItemBinder?
     */
    final boolean hasItemBinder() { 
        return mItemBinder != null; 
    }

    @Override
    protected void onPause() {
        super.onPause();

        mImageCache.removeListener(mImageLoadListener);
    }

    
    @Override
    protected void onDestroy() {
        // stop listening to download status
        if (mDownloadListener != null) {
            // Unregistered and nulled so download events no longer reach this activity.
            this.mDownloadManager.removeObserver(mDownloadListener);
            mDownloadListener = null;
        }

        // release item icons
        if (mHolderMap != null && mHolderMap.size() > 0) {
            for (AppViewHolder holder : (Collection<AppViewHolder>) mHolderMap.values()) {
                if (holder != null) {
                    // Clears each row icon so this activity's views stop holding the loaded
                    // drawables.
                    holder.iconView.setImageDrawable(null);
                }
            }
            mHolderMap.clear();
        }

        super.onDestroy();
    }
    
    /**
     * Returns 190 when at least one app was parsed, else 193. count is required: if it is missing,
     * 193 is returned without touching mLoadedCount. total is optional and keeps its previous
     * value when absent.
     */
    private int parseResponse(JSONObject result) {
        int ret = 193;
        try {
            // mLoadedCount is advanced before the data is parsed and rolled back below if no app
            // results.
            int count = result.getInt("count");
            // increase loadedCount by count
            mLoadedCount += count;
        } catch (Exception e1) {
            return ret;
        }
        
        try {
            this.mTotalCount = result.getInt("total");
        } catch (Exception e) {
        } 
        
        ArrayList list = null;
        try {
            // A missing or unparsable data array leaves list null and is treated like an empty
            // page.
            list = AppInfo.fromJsonArray(result.getJSONArray("data"));
        } catch (Exception e) {
        }
        
        if (list != null && list.size() > 0) {
            AppInfo info;
            Iterator item = list.iterator();
            while (item.hasNext()) {
                info = (AppInfo) item.next();
                this.mDownloadManager.updateStatus(info);
                // An APK already present overrides the status set by updateStatus with 142.
                if (AppDownloadManager.apkExists(info.packageName)) {
                    info.status = 142;
                }
                // Apps without a download URL are left out of mAppMap and so never reach mAppList.
                // A duplicate URL replaces the earlier value but keeps its original position in
                // the LinkedHashMap.
                if (!TextUtils.isEmpty(info.downloadUrl)) {
                    mAppMap.put(info.downloadUrl, info);
                }
            }
            ret = 190;
        } else {
            // count was read successfully above; for example, count 20 with an empty data array
            // raised mLoadedCount by 20, and this takes the 20 back.
            mLoadedCount -= result.optInt("count"); // 没有加入应用: 不算已加载
            return ret;
        }
        return ret;
    }

    /**
     * Loads the next page: 190 loaded, 191 nothing left, 192 request failed, 193 bad response
     */
    static int loadNextPage(RecommendActivity activity) {
        // The first call creates the map and sets the page counter to mStartPage; the map stays
        // non-null afterwards, so this runs once per activity.
        if (activity.mAppMap == null) {
            activity.mAppMap = new LinkedHashMap();
            activity.mCurrentPage = activity.mStartPage;
        }
        int ret;
        // mTotalCount starts at 10000 and is replaced by the server's total once a response
        // carries one; for example, total 45 with 45 loaded returns 191 without any request.
        if (activity.mLoadedCount >= activity.mTotalCount) {
            ret = 191;
        } else {
            // The page number fills the %d in the template; mCurrentPage advances only on 190 in
            // updateViewState, so a failed page is requested again.
            String url = String.format(activity.mUrlTemplate, Integer.valueOf(activity.mCurrentPage));
            JSONObject result = new HttpClient2(activity).request(activity, url, NetStorageUtil.getFilesDirPath(),
                activity.mRequestOffset, activity.mRequestPage, activity.mRequestType);
            // A null response means the request failed; otherwise parseResponse decides the code.
            ret = result == null ? 192 : activity.parseResponse(result);
        }
        return ret;
    }
    
    /**
     * View display state toggle up
     */
    protected final void updateViewState(int state) {
        // Each code adjusts the loading screen, footer and list; after the switch, apps in mAppMap
        // that are not yet shown are appended to mAppList.
        switch (state) {
        case 190: // page loaded
            this.mListView.setVisibility(View.VISIBLE);
            mMoreText.setText(ResourceHelper.getString(this, "kmob_more_app"));
            mMoreIcon.setVisibility(View.VISIBLE);
            mFootProgress.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            // Both page counters advance only after a successful page, so the next request asks
            // for the following page.
            mRequestPage++;
            this.mCurrentPage++;
            break;
        case 191: // nothing left to load
            try {
                // Removing the footer is guarded so any failure simply leaves it in place.
                if (mListView != null && mFooterView != null) {
                    mListView.removeFooterView(mFooterView);
                }
            } catch (Exception e) {
            }
            break;
        case 192: // request failed
            // With no app loaded yet, the full-screen retry view is shown; otherwise the list
            // stays and only the footer text changes to the network hint.
            if (this.mAppMap.isEmpty()) {
                this.mLoadingLayout.setVisibility(View.VISIBLE);
                this.mLoadingBar.setVisibility(View.GONE);
                this.mListView.setVisibility(View.GONE);
                this.mLoadingText.setText(ResourceHelper.getString(this, "kmob_app_connection_failed_try_again"));
            } else {
                mListView.setVisibility(View.VISIBLE);
                mFootProgress.setVisibility(View.GONE);
                mMoreText.setVisibility(View.VISIBLE);
                mMoreIcon.setVisibility(View.VISIBLE);
                mMoreText.setText(ResourceHelper.getString(this, "kmob_reset_net"));
            }
            break;
        case 193: // bad response
            this.mLoadingLayout.setVisibility(View.VISIBLE);
            this.mLoadingBar.setVisibility(View.GONE);
            this.mListView.setVisibility(View.GONE);

            this.mLoadingText.setText(ResourceHelper.getString(this, "kmob_app_recommend_analysis_fail"));
            break;
        }
        // mAppMap is null only if loadNextPage has never run; the list and adapter are then left
        // untouched.
        if (this.mAppMap != null) {
            Iterator iter = this.mAppMap.values().iterator();
            AppInfo info;
            while (iter.hasNext()) {
                info = (AppInfo) iter.next();
                // mAppMap holds every page loaded so far, so this check keeps apps from earlier
                // pages from being appended twice.
                if (!mAppList.contains(info)) {
                    this.mAppList.add(info);
                }
            }

            // The adapter and item binder are made once, on the first call that finds a map; from
            // then on hasItemBinder returns true.
            if (this.mAdapter == null) {
                this.mAdapter = new RecommendAdapter(this, mAppList);
                this.mListView.setAdapter(mAdapter);

                this.mItemBinder = new DetailButtonController(this, mDisplayState, mAdapter);
            }
            // Only 190 can add apps to the map, so only that code triggers a redraw.
            if (state == 190) {
                this.mAdapter.notifyDataSetChanged();
            }
        }
        // Cleared for every code, so another load may start.
        this.mLoading = false;
    }
    
    /**
     * Linear search of the displayed list that returns the first match or null; packageName must
     * be non-null.
     */
    protected final AppInfo findAppByPackage(String packageName) {
        AppInfo info = null;
        Iterator iter = this.mAppList.iterator();
        while (iter.hasNext()) {
            info = (AppInfo) iter.next();
            if (packageName.equals(info.packageName)) {
                return info;
            }
        }
        return null;
    }
    
    @Override
    public void onClick(View v) {
        if (v == mLoadingLayout) {
            // Shows the loading text on the retry screen and starts another page load.
            this.mLoadingText.setText(ResourceHelper.getString(this, "kmob_loading_app"));
            mLoadingLayout.setOnClickListener(this);

            RecommendLoadTask task = new RecommendLoadTask(this);
            task.execute(new Void[] { null, null, null });
        } else if (v.getId() == ResourceHelper.getId(this, "kmob_recomm_app_opeartor_layout")) {
            // app operate
            if (hasItemBinder()) {
                AppViewHolder holder = (AppViewHolder) v.getTag();
                AppInfo info = (AppInfo) this.mAppList.get(holder.index);

                // The request type is converted to a download source for the click handler.
                this.mItemBinder.handleClick(info, holder,
                    AppDownloadManager.toDownloadSource(this.mRequestType));
            }
        }
    }
}
