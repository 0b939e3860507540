/*
 * Shows the details of one recommended app and drives its download button. The launching intent
 * supplies a basic app record, which fills the header at once. The full details are then read from
 * a per-app JSON file cache and from the network, and the outcome is posted to resultHandler as a
 * result code. The button's look follows the status that the shared AppDownloadManager reports for
 * appInfo. Tapping a thumbnail opens a fullscreen pager of larger screenshots, which a tap or the
 * back key closes. Static accessors let helper classes built with this activity read its private
 * state.
 */
package com.drarivik.kingmob.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kingmob.ShowAppActivity;
import com.drarivik.kingmob.bean.AppExtraData;
import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.bean.ThemeInfo;
import com.drarivik.kingmob.ui.RecyclingImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppDownloadManager;
import unnamed.DownloadObserver;
import unnamed.LoadingHandler;
import unnamed.DetailDownloadObserver;
import unnamed.DetailImageListener;
import unnamed.DetailMessageHandler;
import unnamed.DetailLoadThread;
import unnamed.AppButtonBinder;
import unnamed.AppItemHolder;
import unnamed.BannerPagerAdapter;
import unnamed.ImageLoader;
import unnamed.ImageCallback;
import unnamed.StatusHolder;
import unnamed.AppActionHandler;
import unnamed.CommonUtils;
import unnamed.NetStorageUtil;
import unnamed.HttpClient2;
import unnamed.ResourceHelper;

/**
 *  应用详细信息展示界面。
 * 
 */
public class AppDetailActivity extends Activity implements
        View.OnClickListener {
    /**
     * Shared instance from AppDownloadManager.getInstance. It refreshes the status of appInfo, and
     * statusListener is registered on it in onCreate and removed in onDestroy.
     */
    private AppDownloadManager statusManager;
    /**
     * Holds the download button and progress bar; it is handed to downloadController.handleClick
     * along with appInfo.
     */
    private AppItemHolder downloadViews;
    private AppActionHandler downloadController;
    private DownloadObserver statusListener;
    private Handler progressHandler;
    /**
     * Delay in milliseconds before message 1 is posted to progressHandler while a download is
     * still connecting.
     */
    private int progressDelay = 500;
    /**
     * Five drawable ids filled in onCreate. Index 0 is download, 1 is the connecting background, 2
     * is install, 3 is installed and 4 is update; updateDownloadButton picks one by status.
     */
    private int[] buttonBackgrounds;
    /**
     * Three string ids filled in onCreate; they are passed to AppButtonBinder and exposed through
     * getConnectTextIds.
     */
    private int[] connectTextIds;

    private TextView downloadButton;
    private TextView titleText;
    private TextView progressText;
    private TextView descriptionText;
    private TextView summaryText;
    private TextView detailsTitleText;
    private TextView dateText;
    private TextView sizeText;
    private RecyclingImageView iconImage;
    private RecyclingImageView[] thumbnails;
    private int categoryId;
    /**
     * Both the number of thumbnail slots and the cap on large pager pages, so page i always
     * matches thumbnail i.
     */
    private final int maxThumbnails = 5;
    private BannerPagerAdapter pagerAdapter;

    /**
     * True while the large-image pager is showing; onKeyDown uses it to decide whether back closes
     * the pager or leaves the activity.
     */
    private boolean largeViewShown = false;
    private ProgressBar progressBar;
    private AppInfo appInfo;
    private AppExtraData extraData;
    private String iconUrl;
    private String appName;
    /**
     * Zero-length array that loadImage sets as the tag of views loaded with scaling; the same
     * instance is exposed through getEmptyBytes.
     */
    private byte[] emptyBytes;
    private View loadingLayout;

    private ViewPager largePager;
    /**
     * Pages of the large-image pager. showLargeImages builds them lazily, and onDestroy clears
     * their drawables.
     */
    private List largeViews;
    /**
     * Maps an image URL to the ImageView that last requested it. Loading the same URL again
     * replaces the earlier entry.
     */
    private HashMap viewsByUrl;
    private ImageLoader imageCache;
    private StatusHolder options;
    
    /**
     * Selects how initFromIntent reads the "appinfo" extra; only "from_list" and "from_theme" are
     * accepted.
     */
    private String mFrom;
    /**
     * Entry type from the intent, defaulting to 110. It chooses the action code sent on a download
     * click and whether navigateBack reopens ShowAppActivity.
     */
    private int mType;

	/**
	 * Result codes posted to resultHandler by loadAppDetails and mapped to the UI by
	 * showLoadResult. FINISH reveals the content; the three failure codes each set a different
	 * message.
	 */
	private static final int HANDLER_WHAT_LOAD_FINISH = 190;
	private static final int HANDLER_WHAT_LOAD_FAILED = 191;
	private static final int HANDLER_WHAT_REQUEST_FAILED = 192;
	private static final int HANDLER_WHAT_ANALYZE_FAILED = 193;

	/**
	 * Created at field initialisation with this activity, so it exists before any load thread is
	 * started.
	 */
	private Handler resultHandler = new DetailMessageHandler(this);

    /**
     * Static getters expose private fields to helper classes. Each returns the current field
     * value, which may still be null before onCreate has run.
     */
    public static int getProgressDelay(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.progressDelay;
    }
    
    public static Handler getProgressHandler(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.progressHandler;
    }
    
    public static AppActionHandler getDownloadController(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.downloadController;
    }

    public static AppItemHolder getDownloadViews(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.downloadViews;
    }

    public static int[] getConnectTextIds(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.connectTextIds;
    }

    public static HashMap getViewsByUrl(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.viewsByUrl;
    }

    public static AppDownloadManager getStatusManager(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.statusManager;
    }

    public static AppInfo getAppInfo(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.appInfo;
    }

    public static byte[] getEmptyBytes(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.emptyBytes;
    }

    public static TextView getDownloadButton(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.downloadButton;
    }

    public static TextView getProgressText(AppDetailActivity appDetailActivity)
    {
        return appDetailActivity.progressText;
    }

    public AppDetailActivity()
    {
        // The handler and both listeners are built before onCreate. The image listener is attached
        // to the cache only between onResume and onPause.
        progressHandler = new LoadingHandler(this);
        statusListener = new DetailDownloadObserver(this);
        imageListener = new DetailImageListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout, like every view, string and drawable here, is looked up by resource name
        // through ResourceHelper.
        setContentView(ResourceHelper.getLayoutId(this, "kmob_activity_app_detail"));

        // The arrays are allocated once per instance, while the ids are refilled on every
        // onCreate.
        if (connectTextIds == null)
        {
            connectTextIds = new int[3];
        }
        connectTextIds[0] = ResourceHelper.getStringId(this, "kmob_download_connect1");
        connectTextIds[1] = ResourceHelper.getStringId(this, "kmob_download_connect2");
        connectTextIds[2] = ResourceHelper.getStringId(this, "kmob_download_connect3");
        if (buttonBackgrounds == null)
        {
            buttonBackgrounds = new int[5];
        }
        buttonBackgrounds[0] = ResourceHelper.getDrawableId(this, "kmob_btn_rec_download_selector");
        buttonBackgrounds[1] = ResourceHelper.getDrawableId(this, "kmob_rec_details_progress_bg");
        buttonBackgrounds[2] = ResourceHelper.getDrawableId(this, "kmob_btn_rec_install_selector");
        buttonBackgrounds[3] = ResourceHelper.getDrawableId(this, "kmob_btn_rec_installed_selector");
        buttonBackgrounds[4] = ResourceHelper.getDrawableId(this, "kmob_btn_rec_update_selector");

        // The image cache is shared through the RecommendManager singleton rather than owned by
        // this activity.
        imageCache = RecommendManager.getInstance(getApplicationContext()).mImageCache;
        emptyBytes = new byte[0];
        viewsByUrl = new HashMap();
        statusManager = AppDownloadManager.getInstance(this);
        // Installed packages are refreshed before any status lookup, so initFromIntent and
        // updateDownloadButton see the current install state.
        statusManager.refreshNonSystemPackages();

        // Must run before initFromIntent, which writes to iconImage, titleText, summaryText and
        // downloadButton.
        initViews();

        // On a rejected intent the activity finishes without starting a load thread or registering
        // the observer.
        if (!initFromIntent(getIntent()))
        {
            finish();
        } else
        {
            // A fresh binder is built with the options object that initFromIntent has just
            // created.
            downloadController = new AppButtonBinder(this, options, connectTextIds,
                    buttonBackgrounds, progressHandler);
            new DetailLoadThread(this, (byte) 0).start();
            statusManager.addObserver(statusListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Reuses the activity for another app. The observer registered in onCreate is still in
        // place, so it is not added again.
        if (!initFromIntent(intent))
        {
            finish();
        } else
        {
            // 大图按新的应用重建
            largePager = null;
            // Clearing these makes showLargeImages rebuild its pages from the new app's screenshot
            // URLs.
            largeViews = null;
            pagerAdapter = null;
            downloadController = new AppButtonBinder(this, options, connectTextIds,
                    buttonBackgrounds, progressHandler);
            new DetailLoadThread(this, (byte) 0).start();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        imageCache.addListener(imageListener);
        // The download status may have changed while the activity was paused, so the button is
        // redrawn on every resume.
        updateDownloadButton();
        
		if (NetStorageUtil.isWifiConnected(getApplicationContext())) {
			// 清理异常信息
			CommonUtils.cleanExceptionInfos(getApplicationContext());
		}
    }

    @Override
    protected void onPause()
    {
        imageCache.removeListener(imageListener);
        // Drops any pending connecting message so the delayed updates stop while paused;
        // updateDownloadButton may post one again on resume.
        progressHandler.removeMessages(1);
        super.onPause();
    }

    /**
     * Refreshes appInfo's status and then sets the button's background, label, enabled state and
     * progress bar for that status. A status outside 140–144, such as the -1 set for theme
     * entries, leaves the button untouched; populateDetails later turns negative statuses into
     * 140.
     */
    private void updateDownloadButton()
    {
    	statusManager.refreshStatus(appInfo);
        if (appInfo.status == 140)
        {
            downloadButton.setBackgroundResource(buttonBackgrounds[0]);
            downloadButton.setText(ResourceHelper.getStringId(this, "kmob_btn_download_text"));
            downloadButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        } else if (appInfo.status == 144)
        {
            downloadButton.setBackgroundResource(buttonBackgrounds[4]);
            downloadButton.setText(ResourceHelper.getStringId(this, "kmob_btn_update_text"));
            downloadButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        } else if (appInfo.status == 141)
        {
            // Clears the background first; both branches below then set their own background.
            downloadButton.setBackgroundDrawable(null);
            downloadButton.setEnabled(true);
            // When connected, the label shows the percentage. For example, progress 37 formats the
            // tip with 37 and moves the bar to 37. While still connecting, message 1 with arg1 = 1
            // is posted after progressDelay (500 ms).
            if (!appInfo.connecting)
            {
                downloadButton.setText(getString(ResourceHelper.getStringId(this,
                        "kmob_download_process_tip"), Integer.valueOf(appInfo.progress)));
                downloadButton.setBackgroundResource(0);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(appInfo.progress);
            } else
            {
                downloadButton.setBackgroundResource(buttonBackgrounds[1]);
                progressBar.setVisibility(View.GONE);
                progressHandler.sendMessageDelayed(progressHandler.obtainMessage(1, 1, 0),
                        progressDelay);
            }
        } else if (appInfo.status == 142)
        {
            downloadButton.setBackgroundResource(buttonBackgrounds[2]);
            downloadButton.setText(ResourceHelper.getStringId(this, "kmob_btn_install_text"));
            downloadButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        } else if (appInfo.status == 143)
        {
            downloadButton.setBackgroundResource(buttonBackgrounds[3]);
            downloadButton.setText(ResourceHelper.getStringId(this, "kmob_btn_installed_text"));
            // This is the only status that disables the button.
            downloadButton.setEnabled(false);
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy()
    {
        // Stops status callbacks. Nulling the field means a second pass through here will not try
        // to remove the listener again.
        if (statusListener != null)
        {
            statusManager.removeObserver(statusListener);
            statusListener = null;
        }
        // Detaches drawables from the pager pages so the views no longer hold their bitmaps.
        if (largeViews != null)
        {
            int imagesSize = largeViews.size();
            if (imagesSize > 0)
            {
                for (int i = 0; i < imagesSize; i++)
                {
                    ((ImageView) largeViews.get(i)).setImageDrawable(null);
                }
                largeViews.clear();
            }

        }
        // Values here may be the same views as the thumbnails or pager pages, and clearing a
        // drawable twice has no further effect.
        if (viewsByUrl != null && viewsByUrl.size() > 0)
        {

            ImageView iv = null;
            for (Iterator iterator = viewsByUrl.values().iterator(); iterator.hasNext();)
            {
                iv = (ImageView) iterator.next();
                if (iv != null)
                {
                    iv.setImageDrawable(null);
                }
            }

        }
        // Each thumbnail slot is cleared and then nulled.
        if (thumbnails != null)
        {
            int size = thumbnails.length;
            if (size > 0)
            {
                for (int i = 0; i < size; i++)
                {
                    if (thumbnails[i] != null)
                    {
                        thumbnails[i].setImageDrawable(null);
                        thumbnails[i] = null;
                    }
                }

            }
        }
        if (iconImage != null)
        {
            iconImage.setImageDrawable(null);
        }
        super.onDestroy();
    }

    /**
     * Returns true only when "from" is "from_list" or "from_theme"; any other value returns false
     * straight away. Each call resets appInfo and options. The list path copies name, icon URL and
     * category from the parcelable and updates its status. The theme path builds a new AppInfo
     * holding only name and id, and leaves iconUrl and categoryId as they were.
     */
    private boolean initFromIntent(Intent intent)
    {
        boolean flag = false;
        mFrom = intent.getStringExtra("from");
        appInfo = null;
        mType = intent.getIntExtra("type", 110);
        options = new StatusHolder();
        options.checked = true;
        if ("from_list".equals(mFrom))
        {
            appInfo = (AppInfo) intent.getParcelableExtra("appinfo");
            appName = appInfo.name;
            iconUrl = appInfo.iconUrl;
            categoryId = appInfo.categoryId;
            statusManager.updateStatus(appInfo);
        } else if ("from_theme".equals(mFrom))
        {
            ThemeInfo themeInfo = (ThemeInfo) intent.getParcelableExtra("appinfo");
            appInfo = new AppInfo();
            appName = themeInfo.title;
            appInfo.name = appName;
            appInfo.id = themeInfo.id;
            // A negative status stands for not yet known; populateDetails replaces it with 140
            // once the details arrive.
            appInfo.status = -1;

        } else
        {
            return flag;
        }
        // Fills the header right away, before the detail load finishes.
        if (appInfo != null)
        {
            if (!TextUtils.isEmpty(iconUrl))
            {
                loadImage(iconImage, iconUrl, null, true, false);
            }
            titleText.setText(appName);
            summaryText.setText(appInfo.brief);
            // Gives an update label early; updateDownloadButton later sets the full look for every
            // status.
            if (appInfo.status == 144)
            {
                downloadButton.setText(ResourceHelper.getStringId(this, "kmob_btn_update_text"));
            }
            flag = true;
        }
        return flag;
    }

    private void initViews()
    {
        // Slots are looked up by the names kmob_app_img_0 to kmob_app_img_4. onClick maps the same
        // names back to pager pages.
        thumbnails = new RecyclingImageView[maxThumbnails];
        progressBar = (ProgressBar) findViewById(ResourceHelper.getViewId(this, "kmob_progress_bar"));
		thumbnails[0] = (RecyclingImageView) findViewById(ResourceHelper.getViewId(this,
				"kmob_app_img_0"));
		thumbnails[1] = (RecyclingImageView) findViewById(ResourceHelper.getViewId(this,
				"kmob_app_img_1"));
		thumbnails[2] = (RecyclingImageView) findViewById(ResourceHelper.getViewId(this,
				"kmob_app_img_2"));
		thumbnails[3] = (RecyclingImageView) findViewById(ResourceHelper.getViewId(this,
				"kmob_app_img_3"));
		thumbnails[4] = (RecyclingImageView) findViewById(ResourceHelper.getViewId(this,
				"kmob_app_img_4"));
        findViewById(ResourceHelper.getViewId(this, "kmob_title_back")).setOnClickListener(this);
        findViewById(ResourceHelper.getViewId(this, "kmob_title_right")).setVisibility(View.GONE);
        iconImage = (RecyclingImageView) findViewById(ResourceHelper.getViewId(this,
                "kmob_recomm_app_icon"));
        titleText = (TextView) findViewById(ResourceHelper.getViewId(this, "kmob_recomm_app_title"));
        ((TextView) findViewById(ResourceHelper.getViewId(this, "kmob_title_name"))).setText(ResourceHelper.getStringId(this, "kmob_app_detail"));
        dateText = (TextView) findViewById(ResourceHelper.getViewId(this, "kmob_recomm_app_date"));
        summaryText = (TextView) findViewById(ResourceHelper.getViewId(this, "kmob_recomm_app_summary"));
        sizeText = (TextView) findViewById(ResourceHelper.getViewId(this, "kmob_recomm_app_size"));
        downloadButton = (TextView) findViewById(ResourceHelper.getViewId(this,
                "kmob_btn_recommend_download"));
        descriptionText = (TextView) findViewById(ResourceHelper.getViewId(this,
                "kmob_app_detail_description"));
        detailsTitleText = (TextView) findViewById(ResourceHelper.getViewId(this, "kmob_app_details_title"));
        progressText = (TextView) findViewById(ResourceHelper.getViewId(this,
                "kmob_app_detail_progressbar_text"));
        loadingLayout = findViewById(ResourceHelper.getViewId(this, "kmob_app_detail_loading_layout"));
        // Stays visible until showLoadResult receives FINISH. After a failure it stays visible and
        // acts as the retry target in onClick.
        loadingLayout.setVisibility(View.VISIBLE);

        downloadButton.setText(ResourceHelper.getStringId(this, "kmob_btn_download_text"));
        dateText.setVisibility(View.VISIBLE);

        loadingLayout.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

		for (int i = 0 ; i< maxThumbnails; i++) {
			thumbnails[i].setOnClickListener(this);
		}
        
        // The holder gets the same button and bar that updateDownloadButton changes.
        downloadViews = new AppItemHolder();
        downloadViews.mButton = downloadButton;
        downloadViews.mProgressBar = progressBar;
    }

    /**
     * Maps a result code to the UI. FINISH hides the loading layout and shows the images and the
     * button row. Any other code hides the images and the spinner and keeps the loading layout
     * visible so a tap can retry. Each of the three known failure codes sets its own message, and
     * an unknown code leaves the text unchanged.
     */
    public static void showLoadResult(AppDetailActivity appDetailActivity, int result) {
    	if (result == HANDLER_WHAT_LOAD_FINISH){
    		appDetailActivity.loadingLayout.setVisibility(View.GONE);
    		appDetailActivity.findViewById(ResourceHelper.getViewId(appDetailActivity, "kmob_app_detail_imgs")).setVisibility(View.VISIBLE);
    		appDetailActivity.findViewById(ResourceHelper.getViewId(appDetailActivity, "kmob_btn_recommend_layout")).setVisibility(View.VISIBLE);
    	} else {
        	if (result == HANDLER_WHAT_REQUEST_FAILED) {
    			appDetailActivity.progressText
    			.setText(ResourceHelper.getStringId(appDetailActivity, "kmob_check_net"));
        	} else if (result == HANDLER_WHAT_ANALYZE_FAILED) {
        		appDetailActivity.progressText
    			.setText(ResourceHelper.getStringId(appDetailActivity, "kmob_app_recommend_analysis_fail"));
        	} else if (result == HANDLER_WHAT_LOAD_FAILED) {
    			appDetailActivity.progressText
    			.setText(ResourceHelper.getStringId(appDetailActivity, "kmob_app_recommend_date_fail"));
        	}
    		appDetailActivity.findViewById(ResourceHelper.getViewId(appDetailActivity, "kmob_app_detail_imgs")).setVisibility(View.GONE);
    		appDetailActivity.findViewById(ResourceHelper.getViewId(appDetailActivity, "kmob_app_detail_loading_progressbar")).setVisibility(View.GONE);
    	}
    }
    
    /**
     * The view is entered in viewsByUrl under imageUrl before the cache is asked. A drawable the
     * cache returns at once is applied directly, scaled when requested. Otherwise the given
     * placeholder is set, and a null placeholder clears the view.
     */
    private void loadImage(ImageView iv, String imageUrl, Drawable drawable, boolean hasOtherViews,
            boolean scale)
    {
        if (scale)
        {
            iv.setTag(emptyBytes);
        }
        viewsByUrl.put(imageUrl, iv);
        BitmapDrawable bmpDrawable = imageCache.loadDrawable(imageUrl, false, false, hasOtherViews);
        if (bmpDrawable == null)
        {
            iv.setImageDrawable(drawable);
        } else
        {
            if (scale)
                scaleImageWidth(bmpDrawable, iv);
            iv.setImageDrawable(bmpDrawable);
        }
    }

    public static void applyScaledImage(BitmapDrawable bmpDrawable, ImageView iv)
    {
        scaleImageWidth(bmpDrawable, iv);
    }

    /**
     * Keeps the view's layout height and sets its width to match the bitmap's aspect ratio. For
     * example, an intrinsic size of 480×800 with a layout height of 400 gives 480*400/800 = 240;
     * integer division truncates. Without layout params the view is left alone.
     */
    private static void scaleImageWidth(BitmapDrawable bitmapdrawable, ImageView imageview)
    {
        int width = bitmapdrawable.getIntrinsicWidth();
        int height = bitmapdrawable.getIntrinsicHeight();
        android.view.ViewGroup.LayoutParams layoutParams = imageview.getLayoutParams();
        if (layoutParams != null)
        {
        	// 等比例缩放
            layoutParams.width = width * layoutParams.height / height;
            imageview.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fills the page from appInfo and extraData, which parseAppDetail must have set first. The
     * name, icon and category are only filled in where the intent left them empty, missing or 0.
     */
    public static void populateDetails(AppDetailActivity appDetailActivity)
    {
        if (TextUtils.isEmpty(appDetailActivity.appName))
        {
            appDetailActivity.appName = appDetailActivity.appInfo.name;
            appDetailActivity.titleText.setText(appDetailActivity.appName);
        }
        if (appDetailActivity.appInfo.status < 0)
        {
            appDetailActivity.appInfo.status = 140;
        }
        if (TextUtils.isEmpty(appDetailActivity.iconUrl)
                || appDetailActivity.iconImage.getDrawable() == null)
        {
            appDetailActivity.iconUrl = appDetailActivity.appInfo.iconUrl;
            appDetailActivity.loadImage(appDetailActivity.iconImage, appDetailActivity.appInfo.iconUrl,
                    null, true, false);
        }
        if (appDetailActivity.categoryId == 0)
            appDetailActivity.categoryId = appDetailActivity.appInfo.categoryId;
        appDetailActivity.sizeText.setText(appDetailActivity.extraData.size);
        appDetailActivity.summaryText.setText(appDetailActivity.appInfo.brief);
        String dateString = appDetailActivity.appInfo.extraData.date;
        // The date is parsed with the full date-time pattern and only its year-month-day part is
        // shown. Text that does not match keeps the view's earlier content.
        if (!TextUtils.isEmpty(dateString))
        {
            try
            {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date releaseDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(dateString);
                appDetailActivity.dateText.setText(formatter.format(releaseDate));
            } catch (ParseException e)
            {
                // leave the date text as it is
            }
        }
        // The first imgSize slots load their URLs with width scaling and are shown, and the rest
        // are hidden. For example, 3 URLs show slots 0–2 and hide slots 3 and 4.
        int imgSize = appDetailActivity.extraData.thumbUrls.size();
        for (int i = 0; i < appDetailActivity.maxThumbnails; i++)
        {
            if (i >= imgSize)
            {
                if (appDetailActivity.thumbnails[i] != null)
                    appDetailActivity.thumbnails[i].setVisibility(View.GONE); // 上一个应用多出的截图
                continue;
            }
            ImageView iv = appDetailActivity.thumbnails[i];
            if (iv == null)
            {
                continue;
            }
            appDetailActivity.loadImage(iv, (String) appDetailActivity.extraData.thumbUrls.get(i), null,
                    false, true);
            iv.setVisibility(View.VISIBLE);
        }

        appDetailActivity.detailsTitleText.setVisibility(View.VISIBLE);
        appDetailActivity.descriptionText.setText(appDetailActivity.extraData.description);
        // Redrawn after the status fix above, so a negative status now appears as the download
        // state.
        appDetailActivity.updateDownloadButton();
    }

    /**
     * Returns element 0 of the "data" array. It returns null for null input, a missing key, an
     * empty array or any exception while reading.
     */
    private static JSONObject extractFirstData(JSONObject obj)
    {
        JSONObject jsonObject = null;
        if (obj != null)
        {
            try
            {
                JSONArray array = obj.getJSONArray("data");
                if (array != null && array.length() > 0)
                {
                    jsonObject = array.getJSONObject(0);
                }
            } catch (Exception e)
            {
                jsonObject = null;
            }
        }
        return jsonObject;
    }

    /**
     * Parses into the existing appInfo and caches its extraData. It returns FINISH on success, and
     * ANALYZE_FAILED for null input or any exception.
     */
    private int parseAppDetail(JSONObject obj)
    {
    	int result = HANDLER_WHAT_ANALYZE_FAILED;
        if (obj != null)
        {
            try
            {
                appInfo.parse(obj);
                extraData = appInfo.extraData;
                result = HANDLER_WHAT_LOAD_FINISH;
            } catch (Exception e)
            {
                result = HANDLER_WHAT_ANALYZE_FAILED;
            }
        }
        return result;
    }

    /**
     * Reads the cache file and fetches over HTTP, and reports only by posting codes to
     * resultHandler without touching views. The cache file is named rec_app_<id>.json in the files
     * directory; for example, id 42 gives rec_app_42.json.
     */
    public static void loadAppDetails(AppDetailActivity appDetailActivity)
    {
        if (appDetailActivity.appInfo != null)
        {
            String filesDirPath = NetStorageUtil.getFilesDirPath();
            String appCacheFileName = String.format("rec_app_%d", new Object[] {
                Integer.valueOf(appDetailActivity.appInfo.id)
            });
            String appDetailsFileName = (new StringBuilder(String.valueOf(appCacheFileName)))
                    .append(".json").toString();
            File appDetailsFile = new File(filesDirPath, appDetailsFileName);
            JSONObject cachedObject;
            boolean loadedFromCache = false;
    		HttpClient2 httpClient = new HttpClient2(appDetailActivity);
    		// A cache entry that parses is shown at once with FINISH, and the network request
    		// still follows.
    		if (appDetailsFile.exists()) {
    			JSONObject cachedResult = HttpClient2.readCache(appDetailsFile);
    			cachedObject = extractFirstData(cachedResult);
    			if (cachedObject != null) {
    				if (appDetailActivity.parseAppDetail(cachedObject) == HANDLER_WHAT_LOAD_FINISH) {
    					appDetailActivity.resultHandler.sendEmptyMessage(HANDLER_WHAT_LOAD_FINISH);
    					loadedFromCache = true;
    				}
    			}
    		} else {
     			cachedObject = null;
    		}

            // The network is always asked, even after a cache hit.
            String appDetailsUrl = RecommendManager.getAppDetailsUrl(appDetailActivity.appInfo);
            JSONObject result = httpClient.fetchAndSave(appDetailActivity, appDetailsUrl,
                    filesDirPath, String.format("rec_app_%d", appDetailActivity.appInfo.id));
            result = extractFirstData(result);
            // After a cache hit, the network copy is used only if its "dts" differs from the
            // cached one, and a failed request keeps the cached view silently. If reading dts
            // fails, nothing is reparsed. If only the cached dts is missing, the values differ and
            // the new copy is parsed.
            if (loadedFromCache)
            {
                if (result != null)
                {
                    String dts = null, existDts = null;
                    try
                    {
                        dts = result.getString("dts");
                        existDts = cachedObject.getString("dts");
                    } catch (Exception e)
                    {
                        // keep whatever was read before the failure
                    }
                    if (dts != null && !dts.equals(existDts))
                    {
                        if (appDetailActivity.parseAppDetail(result) == HANDLER_WHAT_LOAD_FINISH)
                        {
                        	appDetailActivity.resultHandler.sendEmptyMessage(HANDLER_WHAT_LOAD_FINISH);
                        }
                    }
                }
            } else
            {
                // Without a cache hit, a null response reports REQUEST_FAILED. Otherwise the parse
                // result code is posted, so a bad body reports ANALYZE_FAILED.
                if (result == null)
                {
                	appDetailActivity.resultHandler.sendEmptyMessage(HANDLER_WHAT_REQUEST_FAILED);
                } else
                {
                	appDetailActivity.resultHandler.sendEmptyMessage(appDetailActivity.parseAppDetail(result));
                }
            }
        }
    }

    /**
     * Declared here but assigned in the constructor; it is added to and removed from the image
     * cache in onResume and onPause.
     */
    private ImageCallback imageListener;

    /**
     * Sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS for the pager; clearFullscreen removes both.
     */
    private void setFullscreen()
    {
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags = params.flags | android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void clearFullscreen()
    {
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags = params.flags & ~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Builds the pager once per app, with up to maxThumbnails pages from the screenshot URLs. Each
     * page uses the matching thumbnail's current drawable as its placeholder and closes the pager
     * when tapped. It then shows the pager and hides the detail view.
     */
    private void showLargeImages()
    {
        if (largePager == null)
        {
            largePager = (ViewPager) findViewById(ResourceHelper.getViewId(this, "kmob_app_detail_img_large"));
            findViewById(ResourceHelper.getViewId(this, "kmob_app_picture")).setVisibility(View.VISIBLE);
            if (largeViews == null)
            {
                largeViews = new ArrayList();
            }
            int imgSize = extraData.shotUrls.size();
            for (int i = 0; i < imgSize && i < this.maxThumbnails; i++)
            {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
                iv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                iv.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(this);
                Drawable drawable = null;
                if (thumbnails[i] != null)
                {
                    drawable = thumbnails[i].getDrawable();
                }
                loadImage(iv, (String) extraData.shotUrls.get(i), drawable, false, false);
                largeViews.add(iv);
            }

            // The adapter is created once and keeps the same largeViews list.
            if (pagerAdapter == null)
            {
                pagerAdapter = new BannerPagerAdapter(largeViews);
                largePager.setAdapter(pagerAdapter);
            }
        }
        findViewById(ResourceHelper.getViewId(this, "kmob_app_picture")).setVisibility(View.VISIBLE);
        largePager.setVisibility(View.VISIBLE);
		findViewById(ResourceHelper.getViewId(this, "kmob_app_detail")).setVisibility(View.GONE);
        largeViewShown = true;
    }

    @Override
    public void onClick(View v)
    {
        // Ids are compared with ids looked up by name, so the checks run in order on every click.
        int id = v.getId();
        if (id == ResourceHelper.getViewId(this, "kmob_title_back"))
        {
        	navigateBack(mType);
            finish();
        } else if (id == ResourceHelper.getViewId(this, "kmob_app_img_0"))
        {
            // Thumbnail i opens the pager at page i. ViewPager clamps the index when there are
            // fewer pages.
            setFullscreen();
            showLargeImages();
            largePager.setCurrentItem(0);
        } else if (id == ResourceHelper.getViewId(this, "kmob_app_img_1"))
        {
            setFullscreen();
            showLargeImages();
			largePager.setCurrentItem(1);
        } else if (id == ResourceHelper.getViewId(this, "kmob_app_img_2"))
        {
            setFullscreen();
            showLargeImages();
			largePager.setCurrentItem(2);
        } else if (id == ResourceHelper.getViewId(this, "kmob_app_img_3"))
        {
            setFullscreen();
            showLargeImages();
			largePager.setCurrentItem(3);
        } else if (id == ResourceHelper.getViewId(this, "kmob_app_img_4"))
        {
            setFullscreen();
            showLargeImages();
			largePager.setCurrentItem(4);
        } else if (id == ResourceHelper.getViewId(this, "kmob_btn_recommend_download"))
		{
			// 按入口类型选择动作编号
			int action = 5000;
			if (111 == mType) {
				action = 5001;
			} else if (115 == mType) {
				action = 5002;
			}else if (113 == mType) {
				action = 5004;
			}else if (112 == mType) {
				action = 5003;
			}
        	downloadController.handleClick(appInfo, downloadViews, action);
        } else if(id == ResourceHelper.getViewId(this, "kmob_app_detail_loading_layout"))
        {
        	// Retry after a failed load: the spinner comes back, the loading text is shown and a
        	// new load thread starts.
        	findViewById(ResourceHelper.getViewId(this, "kmob_app_detail_loading_progressbar")).setVisibility(View.VISIBLE);
        	progressText
			.setText(ResourceHelper.getStringId(this, "kmob_loading_app"));
        	new DetailLoadThread(this, (byte) 0).start();
        } else {
        	// Any other click comes from a pager page and closes the fullscreen view.
        	clearFullscreen();
        	largeViewShown = false;
        	if (null != largePager) {
        		largePager.setVisibility(View.GONE);
        	}
        	findViewById(ResourceHelper.getViewId(this, "kmob_app_detail")).setVisibility(
                    View.VISIBLE);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. It closes the pager when the pager is open and otherwise leaves
		// like the title back button; other keys go to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (largeViewShown) {
				clearFullscreen();
				largePager.setVisibility(View.GONE);
				findViewById(ResourceHelper.getViewId(this, "kmob_app_detail")).setVisibility(
		                View.VISIBLE);
		        largeViewShown = false;
			} else {
				navigateBack(mType);
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * For every type except 113 this reopens ShowAppActivity with the same type. For 113 the
	 * caller's finish alone closes the page.
	 */
	private void navigateBack(int type) {
		// 判断是从哪个栏目过来的，再回到该栏目中
		if (113 != type) {
			Intent intent = new Intent(this, ShowAppActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}
}
