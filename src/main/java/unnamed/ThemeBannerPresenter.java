package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.kingmob.bean.ThemeInfo;
import com.drarivik.kingmob.recommend.AppDetailActivity;
import com.drarivik.kingmob.recommend.RecommendManager;
import com.drarivik.kingmob.recommend.RecommendThemesActivity;
import com.drarivik.kingmob.ui.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ThemeBannerPresenter implements View.OnClickListener, View.OnTouchListener, ThemeView, MyViewPager.OnSingleTouchListener {
	public MyViewPager viewPager;
	private List bannerViews;
	Activity activity;
	BannerPagerAdapter adapter;
	ImageView dots[];
	Handler handler;
	ThemeRecommendLoader loader;
	private boolean needsRefresh;
	private View rootView;
	List themes;
	private StatusHolder state;
	private AppInfoManager appInfoManager;
	private ImageLoader imageLoader;
	private HashMap viewsByUrl;
	private ViewGroup dotContainer;

	public ThemeBannerPresenter(Activity activity, StatusHolder statusholder) {
		needsRefresh = true;
		handler = new BannerHandler(this);
		this.activity = activity;
		state = statusholder;
	}

	public final void init() {
		rootView = View.inflate(activity, ResourceHelper.getLayoutRes(activity, "kmob_theme_layout"), null);
		viewPager = (MyViewPager) rootView.findViewById(ResourceHelper.getIdRes(activity, "kmob_app_theme"));
		dotContainer = (ViewGroup) rootView.findViewById(ResourceHelper.getIdRes(activity, "kmob_dot_viewGroup"));
		viewPager.setOnTouchListener(this);
		viewPager.setOnSingleTouchListener(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		android.view.ViewGroup.LayoutParams layoutparams = viewPager.getLayoutParams();
		layoutparams.width = displaymetrics.widthPixels;
		layoutparams.height = (int) (0.40625F * (float) displaymetrics.widthPixels);
		viewPager.setLayoutParams(layoutparams);
		appInfoManager = AppInfoManager.getInstance();
		imageLoader = RecommendManager.getInstance(activity.getApplicationContext()).mImageCache;
		viewsByUrl = new HashMap();
		loader = ThemeRecommendLoader.getInstance(activity.getApplicationContext());
		loader.setHandler(handler);
		loader.refresh();
	}

	public final void refresh() {
		int i;
		if (themes != null && (i = themes.size()) > 0)
			createDots(i);
	}

	public final void pause() {
		handler.removeMessages(4);
		if (themes != null && !themes.isEmpty())
			viewPager.setCurrentItem(0);
	}

	public final void recycle() {
		int j;
		if (bannerViews == null || (j = bannerViews.size()) <= 0) {
		} else {
			for (int i = 0; i < j; i++) {
				ImageView imageview = (ImageView) bannerViews.get(i);
				if (imageview != null)
					imageview.setImageDrawable(null);
			}

			bannerViews.clear();
		}
	}

	public final View getRootView() {
		return rootView;
	}

	public final void resume() {
		loader.refresh();
		refreshImages();
	}

	public final void onClick(View view) {
		int i = view.getId();
		if (i == ResourceHelper.getIdRes(activity, "kmob_app_exception")) {
			loader.refresh();
			return;
		}
		if (i == ResourceHelper.getIdRes(activity, "kmob_recommend_theme_img") && themes != null && viewPager.getCurrentItem() < themes.size()) {
			ThemeInfo themeinfo = (ThemeInfo) themes.get(viewPager.getCurrentItem());
			if (themeinfo != null)
				if ("album".equals(themeinfo.type)) {
					Intent intent = new Intent(activity, RecommendThemesActivity.class);
					intent.putExtra("theme_id", new StringBuilder(String.valueOf(themeinfo.id)).toString());
					intent.putExtra("theme_name", themeinfo.title);
					activity.startActivity(intent);
				} else if ("app".equals(themeinfo.type)) {
					Intent intent1 = new Intent(activity, AppDetailActivity.class);
					intent1.putExtra("from", "from_theme");
					intent1.putExtra("appinfo", themeinfo);
					intent1.putExtra("type", 112);
					activity.startActivity(intent1);
				}
		}
	}

	public final boolean onTouch(View view, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE)
			handler.removeMessages(4);
		else if (e.getAction() == MotionEvent.ACTION_UP)
			handler.sendEmptyMessageDelayed(4, 7000L);
		return false;
	}

	final void createDots(int i) {

		if (i <= 0) {
		} else {
			if (bannerViews == null)
				bannerViews = new ArrayList();
			else
				bannerViews.clear();
			dots = new ImageView[i];
			dotContainer.removeAllViews();
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(8, 8);
			layoutparams.leftMargin = 3;
			layoutparams.gravity = Gravity.CENTER;
			layoutparams.rightMargin = 3;

			for (int j = 0; j < i; j++) {
				ImageView imageview = (ImageView) View.inflate(activity, ResourceHelper.getLayoutRes(activity, "kmob_theme_item_layout"), null);
				imageview.setOnClickListener(this);
				String s = ((ThemeInfo) themes.get(j)).imageUrl;
				if (imageview != null && s != null) {
					viewsByUrl.put(s, imageview);
					BitmapDrawable bitmapdrawable = imageLoader.loadDrawable(s, false, true, true);
					if (bitmapdrawable == null)
						imageview.setImageDrawable(null);
					else
						imageview.setImageDrawable(bitmapdrawable);
				}
				bannerViews.add(imageview);
				if (i > 1) {
					dots[j] = new ImageView(activity);
					dots[j].setLayoutParams(layoutparams);
					if (j == 0)
						dots[j].setBackgroundResource(ResourceHelper.getDrawableRes(activity, "kmob_located_on"));
					else
						dots[j].setBackgroundResource(ResourceHelper.getDrawableRes(activity, "kmob_located_off"));
					dotContainer.addView(dots[j]);
				}
			}

			if (adapter == null)
				adapter = new BannerPagerAdapter(bannerViews);
		}
	}

	final void refreshImages() {
		boolean flag;
		if (bannerViews == null || !needsRefresh)
			return;
		int i = bannerViews.size();
		flag = false;
		for (int j = 0; j < i; j++) {
			ImageView imageview = (ImageView) bannerViews.get(j);
			Drawable drawable = imageview.getDrawable();
			if (drawable == null || drawable == null) {
				BitmapDrawable bitmapdrawable = imageLoader.loadDrawable(((ThemeInfo) themes.get(j)).imageUrl, false, false, false);
				if (bitmapdrawable == null) {
					imageview.setImageDrawable(null);
				} else {
					imageview.setImageDrawable(bitmapdrawable);
				}
				flag = true;
			}
		}

		if (!flag)
			needsRefresh = false;
	}

	public final void onSingleTouch() {
		if (themes == null || viewPager.getCurrentItem() >= themes.size())
			return;
		ThemeInfo themeinfo = (ThemeInfo) themes.get(viewPager.getCurrentItem());
		if (themeinfo != null) {
			if ("album".equals(themeinfo.type)) {
				Intent intent = new Intent(activity, RecommendThemesActivity.class);
				intent.putExtra("theme_id", new StringBuilder(String.valueOf(themeinfo.id)).toString());
				intent.putExtra("theme_name", themeinfo.title);
				activity.startActivity(intent);
			} else if ("app".equals(themeinfo.type)) {
				Intent intent1 = new Intent(activity, AppDetailActivity.class);
				intent1.putExtra("from", "from_theme");
				intent1.putExtra("appinfo", themeinfo);
				activity.startActivity(intent1);
			}
		}
	}
}
