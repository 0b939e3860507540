/*
 * Shows a paged list of recommended apps with a banner header and a "load more" footer.
 * onCreateView inflates the layout by resource name, wires the shared download manager, data
 * loader, image cache and prefs, and registers its listeners. onResume points the data loader at
 * the UI handler and requests the category for the current page offset. The static helpers take
 * the host as a parameter, so the handler and listener classes can use them to fill the list or
 * switch between loading, failure and footer states. The load and image listeners set in onResume
 * are removed in onPause, and the download observer added in onCreateView is removed in onDestroy.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.AppDetailActivity;
import com.drarivik.kingmob.recommend.RecommendManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fragment state is split between the loaded data (appList, categoryMap, pageOffset) and the views
 * and footer that the static helpers toggle.
 */
public final class AppListHost extends Fragment implements View.OnClickListener {

	/**
	 * 数据缓存
	 */
	protected List appList;

	/**
	 * 列表适配器
	 */
	protected AppListAdapter appAdapter;

	/**
	 * 应用业务类型
	 */
	protected int appType;

	/**
	 * 分类缓存
	 */
	SparseArray categoryMap;
	
	/**
	 * 是否正在加载数据
	 */
	protected boolean loading;

	private boolean isFirst;

	/**
	 * 列表头部视图
	 */
	ThemeView listController;

	private RecommendManager recommendManager;

	/**
	 * Set to null in onDestroy after its observer is removed; the null checks in onResume and
	 * onPause guard against this.
	 */
	AppDownloadManager downloadManager;

	private DownloadObserver dataListener;

	private LoadListener resumeListener;

	private ImageCallback imageListener;

	/**
	 * 布局文件对象
	 */
	public View rootView;

	/**
	 * 加载更多页脚视图
	 */
	LinearLayout footerView;

	/**
	 * 列表控件对象
	 */
	protected ListView listView;

	/**
	 * 页脚加载进度条
	 */
	protected ProgressBar footProgress;

	/**
	 * 加载更多文字
	 */
	protected TextView moreText;

	/**
	 * 加载更多图标
	 */
	protected ImageView moreIcon;

	/**
	 * 加载布局
	 */
	protected LinearLayout loadingLayout;

	/**
	 * 加载进度条
	 */
	ProgressBar loadingProgress;

	/**
	 * 加载进度文字
	 */
	TextView loadingText;

	/**
	 * 分页偏移量
	 */
	protected int pageOffset;

	protected int scrollPosition;

	/**
	 * 图片缓存
	 */
	ImageLoader imageCache;

	/**
	 * 图标视图集合
	 */
	protected HashMap viewHolders;

	AppInfoManager appInfoManager;

	/**
	 * The UI Handler
	 */
	Handler uiHandler;

	/**
	 * The Data Loader
	 */
	RecommendCache dataLoader;

	protected PrefsStore prefs;

	StatusHolder stateHolder;

	AppActionHandler actionHandler;

	/**
	 * Each listener is created once per fragment and given this host, so the same instance that is
	 * added on resume or create can later be removed on pause or destroy.
	 */
	public AppListHost() {
		appAdapter = null;
		appList = new ArrayList();
		categoryMap = null;
		loading = false;
		isFirst = true;
		pageOffset = 0;
		dataListener = new AppListObserver(this);
		resumeListener = new PendingCheckCallback(this);
		imageListener = new ImageCallback2(this);
		uiHandler = new AppListHandler(this);
	}

	/**
	 * 检测是否存在应用操作处理器
	 */
	final boolean hasActionHandler() {
		return actionHandler != null;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view; layout
		// and view ids are resolved by name at runtime through ResourceHelper.
		rootView = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "kmob_fragment_base"), container, false);
		appInfoManager = AppInfoManager.getInstance();
		stateHolder = new StatusHolder();
		stateHolder.checked = false;
		listController = new ThemeBannerPresenter(getActivity(), stateHolder);
		listController.init();
		pageOffset = 0;
		// Passed as an extra to the detail screen and converted into a download source when an
		// app's action button is clicked.
		appType = 110;
		FragmentActivity activity = getActivity();
		loadingLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(activity, "kmob_app_loading_layout"));
		loadingProgress = (ProgressBar) rootView.findViewById(ResourceHelper.getId(activity, "kmob_loading_progressbar"));
		listView = (ListView) rootView.findViewById(ResourceHelper.getId(activity, "kmob_listview"));
		footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				ResourceHelper.getLayoutId(activity, "kmob_app_recommend_more"), null);
		// Header and footer are added here, before onDataLoaded calls setAdapter; older ListView
		// versions reject header or footer views added after an adapter is set.
		listView.addFooterView(footerView);
		moreText = (TextView) footerView.findViewById(ResourceHelper.getId(activity, "kmob_tv_recommend_more"));
		moreIcon = (ImageView) footerView.findViewById(ResourceHelper.getId(activity, "kmob_img_recommend_more"));
		footProgress = (ProgressBar) footerView.findViewById(ResourceHelper.getId(activity, "kmob_footprogress"));
		loadingText = (TextView) rootView.findViewById(ResourceHelper.getId(activity, "kmob_loading_progressbar_text"));
		recommendManager = RecommendManager.getInstance(getActivity().getApplicationContext());
		downloadManager = AppDownloadManager.getInstance(getActivity());
		imageCache = recommendManager.mImageCache;
		dataLoader = RecommendCache.getInstance(getActivity());
		viewHolders = new HashMap();
		prefs = PrefsStore.getInstance(getActivity());
		downloadManager.addObserver(dataListener);
		listView.addHeaderView(listController.getRootView());
		// The loading layout doubles as a retry button; onClick reloads the current page when it
		// is tapped.
		loadingLayout.setOnClickListener(this);
		listView.setOnItemClickListener(new AppItemClickListener(this));
		listView.setOnScrollListener(new AppScrollListener(this));
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (listController != null) {
			listController.refresh();
		}
		if (downloadManager != null) {
			downloadManager.setLoadListener(resumeListener);
		}
		if (uiHandler != null) {
			// The handler is re-attached on every resume, and the category for the current offset
			// is requested again; results come back through uiHandler.
			dataLoader.setHandler(uiHandler);	
			dataLoader.loadCategory(pageOffset);
		}
		if (imageCache != null) {
			imageCache.addListener(imageListener);
		}
		if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
		// Stored exception info is cleaned up only while on Wi-Fi.
		if (NetStorageUtil.isWifiConnected(getActivity())) {
			CommonUtils.cleanExceptionInfos(getActivity().getApplicationContext());
		}
	}

	@Override
	public final void onPause() {
		if (listController != null) {
			listController.pause();
		}
		if (downloadManager != null) {
			downloadManager.clearLoadListener();
		}
		if (imageCache != null) {
			imageCache.removeListener(imageListener);
		}
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		// Removing the observer before nulling the field stops download events from reaching a
		// destroyed fragment.
		if (downloadManager != null) {
			downloadManager.removeObserver(dataListener);
			downloadManager = null;
		}
		if (listController != null) {
			listController.recycle();
		}
		// Icon drawables of every recorded holder are cleared so the views stop holding their
		// images, then the map is emptied.
		if (viewHolders != null && viewHolders.size() > 0) {
			Iterator iterator = viewHolders.values().iterator();
			do {
				if (!iterator.hasNext())
					break;
				AppViewHolder holder = (AppViewHolder) iterator.next();
				if (holder != null) {
					holder.iconView.setImageDrawable(null);
				}
			} while (true);
			viewHolders.clear();
		}
		super.onDestroy();
	}

	/**
	 * 打开应用详情页
	 */
	static void openAppDetail(AppListHost host, AppInfo appInfo) {
		// A null appInfo is ignored and no screen is opened.
		if (appInfo != null) {
			Intent intent = new Intent(host.getActivity(), AppDetailActivity.class);
			intent.putExtra("from", "from_list");
			intent.putExtra("appinfo", appInfo);
			intent.putExtra("type", host.appType);
			host.getActivity().startActivity(intent);
		}
	}

	/**
	 * 数据加载完成后填充列表
	 */
	static void onDataLoaded(AppListHost host) {
		// Rebuilds appList from cache slots 0 to 6 in order, stopping at the first missing or
		// empty slot. For example, with slots 0 and 1 filled, slot 2 empty and slot 3 filled, only
		// the items from slots 0 and 1 are shown.
		host.categoryMap = host.dataLoader.getCache();
		host.appList.clear();
		for (int i = 0; i < 7; i++) {
			ArrayList list = (ArrayList) host.dataLoader.getCache().get(i);
			if (list == null || list.isEmpty()) {
				break;
			}
			host.appList.addAll(list);
		}
		host.refreshAppStatus();
		// The adapter and action handler are created only on the first load; the adapter is given
		// this same appList object, which later loads clear and refill.
		if (host.appAdapter == null) {
			host.appAdapter = new AppListAdapter(host, host.appList);
			host.listView.setAdapter(host.appAdapter);
			host.actionHandler = new DetailButtonController(host.getActivity(), host.stateHolder, host.appAdapter);
		}
		host.loading = false;
	}

	/**
	 * 刷新列表中应用的下载状态
	 */
	final void refreshAppStatus() {
		AppInfo appInfo = null;
		// Statuses are refreshed only when the download manager reports at least one installed
		// version; otherwise the list is left as is.
		ConcurrentHashMap installedVersions = downloadManager.getInstalledVersions();
		if (appList != null && installedVersions != null && installedVersions.size() != 0) {
			Iterator iterator = appList.iterator();
			do {
				if (!iterator.hasNext())
					break;
				appInfo = (AppInfo) iterator.next();
				downloadManager.refreshStatus(appInfo);
			} while (true);
		}
	}

	/**
	 * 显示加载更多页脚
	 */
	static void showMoreFooter(AppListHost host) {
		// Resets the footer to its idle "more apps" state: icon shown, progress hidden, and the
		// full-screen loading layout hidden.
		host.listView.setVisibility(View.VISIBLE);
		host.moreText.setText(ResourceHelper.getString(host.getActivity(), "kmob_more_app"));
		host.moreIcon.setVisibility(View.VISIBLE);
		host.footProgress.setVisibility(View.GONE);
		host.loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 移除加载更多页脚
	 */
	static void removeFooter(AppListHost host) {
		// Any exception thrown while removing the footer is ignored.
		try {
			if (host.listView != null && host.footerView != null) {
				host.listView.removeFooterView(host.footerView);
			}
		} catch (Exception e) {}
	}

	/**
	 * 显示网络连接失败提示
	 */
	static void showConnectionFailed(AppListHost host) {
		// With no data yet, the failure is shown full-screen through the tappable loading layout;
		// with data already listed, only the footer changes to a network-reset message.
		if (host.appList.isEmpty()) {
			host.loadingLayout.setVisibility(View.VISIBLE);
			host.loadingProgress.setVisibility(View.GONE);
			host.listView.setVisibility(View.GONE);
			host.loadingText.setText(ResourceHelper.getString(host.getActivity(), "kmob_app_connection_failed_try_again"));
		} else {
			host.listView.setVisibility(View.VISIBLE);
			host.footProgress.setVisibility(View.GONE);
			host.moreText.setVisibility(View.VISIBLE);
			host.moreText.setText(ResourceHelper.getString(host.getActivity(), "kmob_reset_net"));
			host.moreIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示数据解析失败提示
	 */
	static void showAnalysisFailed(AppListHost host) {
		host.loadingLayout.setVisibility(View.VISIBLE);
		host.loadingProgress.setVisibility(View.GONE);
		host.listView.setVisibility(View.GONE);
		host.loadingText.setText(ResourceHelper.getString(host.getActivity(), "kmob_app_recommend_analysis_fail"));
	}

	/**
	 * 通过包名查找应用信息
	 */
	protected final AppInfo findAppInfo(String packageName) {
		// Linear scan that returns the first app whose package name matches; packageName must be
		// non-null.
		Iterator iterator = appList.iterator();
		AppInfo appInfo;
		do {
			if (!iterator.hasNext())
				break;
			appInfo = (AppInfo) iterator.next();
			if (packageName.equals(appInfo.packageName))
				return appInfo;
		} while (true);
		return null;
	}

	/**
	 * 通过应用唯一标识查找应用信息
	 */
	protected final AppInfo findAppInfoByKey(String uniqueKey) {
		// Matches on downloadUrl, so every app in the list needs a non-null downloadUrl.
		Iterator iterator = appList.iterator();
		AppInfo appInfo;
		do {
			if (!iterator.hasNext())
				break;
			appInfo = (AppInfo) iterator.next();
			if (appInfo.downloadUrl.equals(uniqueKey))
				return appInfo;
		} while (true);
		return null;
	}

	@Override
	public final void onClick(View v) {
		// Retry path: shows the loading text and progress, then requests the same page offset
		// again and resumes the banner.
		if (v == loadingLayout) {
			loadingText.setText(ResourceHelper.getString(getActivity(), "kmob_loading_app"));
			loadingProgress.setVisibility(View.VISIBLE);
			dataLoader.loadCategory(pageOffset);
			listController.resume();
			return;
		}
		// Action-button clicks do nothing until the first data load has created actionHandler; the
		// holder's index is used as a position in appList.
		if (v.getId() == ResourceHelper.getId(getActivity(), "kmob_recomm_app_opeartor_layout") && hasActionHandler()) {
			AppViewHolder holder = (AppViewHolder) v.getTag();
			AppInfo appInfo = (AppInfo) appList.get(holder.index);
			actionHandler.handleClick(appInfo, holder, AppDownloadManager.toDownloadSource(appType));
		}
	}

}
