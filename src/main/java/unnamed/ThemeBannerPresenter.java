/*
 * Drives a swipeable banner of theme images. init inflates the layout, sizes the pager from the
 * screen width and registers BannerHandler with ThemeRecommendLoader, which reports back by
 * message. refresh calls createDots, which builds one ImageView per entry of themes plus page
 * dots, so themes must be set first; refreshImages later fills images that were still empty.
 * Message 4 is cancelled while the pager is touched or paused and re-posted 7 seconds after the
 * finger lifts. A tap on the current page opens a theme list or an app detail screen, depending on
 * the theme's type.
 */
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
	/**
	 * Page ImageViews kept index-aligned with themes; refreshImages looks up the URL for view j at
	 * themes index j.
	 */
	private List bannerViews;
	Activity activity;
	BannerPagerAdapter adapter;
	ImageView dots[];
	Handler handler;
	ThemeRecommendLoader loader;
	/**
	 * Starts true and turns false after a refreshImages pass finds no empty image, after which
	 * later passes return at once.
	 */
	private boolean needsRefresh;
	private View rootView;
	List themes;
	private StatusHolder state;
	private AppInfoManager appInfoManager;
	private ImageLoader imageLoader;
	/**
	 * Maps each theme image URL to the ImageView that shows it.
	 */
	private HashMap viewsByUrl;
	private ViewGroup dotContainer;

	public ThemeBannerPresenter(Activity activity, StatusHolder statusHolder) {
		needsRefresh = true;
		handler = new BannerHandler(this);
		this.activity = activity;
		state = statusHolder;
	}

	/**
	 * Must run before the other methods, since it creates rootView, the pager, dotContainer and
	 * loader that they use.
	 */
	public final void init() {
		rootView = View.inflate(activity, ResourceHelper.getLayoutRes(activity, "kmob_theme_layout"), null);
		viewPager = (MyViewPager) rootView.findViewById(ResourceHelper.getIdRes(activity, "kmob_app_theme"));
		dotContainer = (ViewGroup) rootView.findViewById(ResourceHelper.getIdRes(activity, "kmob_dot_viewGroup"));
		viewPager.setOnTouchListener(this);
		viewPager.setOnSingleTouchListener(this);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		android.view.ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
		layoutParams.width = displayMetrics.widthPixels;
		// Height is 0.40625 of the width: a 1080-pixel-wide screen gives a pager of 1080 by 438
		// pixels.
		layoutParams.height = (int) (0.40625F * (float) displayMetrics.widthPixels);
		viewPager.setLayoutParams(layoutParams);
		appInfoManager = AppInfoManager.getInstance();
		imageLoader = RecommendManager.getInstance(activity.getApplicationContext()).mImageCache;
		viewsByUrl = new HashMap();
		loader = ThemeRecommendLoader.getInstance(activity.getApplicationContext());
		// setHandler may post message 1 immediately when cached themes are still fresh, and
		// refresh then fetches or posts again.
		loader.setHandler(handler);
		loader.refresh();
	}

	public final void refresh() {
		int i;
		// Pages and dots are rebuilt only when themes has at least one entry.
		if (themes != null && (i = themes.size()) > 0)
			createDots(i);
	}

	public final void pause() {
		handler.removeMessages(4);
		// Dropping message 4 keeps it from firing while paused.
		if (themes != null && !themes.isEmpty())
			viewPager.setCurrentItem(0);
	}

	public final void recycle() {
		int j;
		if (bannerViews == null || (j = bannerViews.size()) <= 0) {
		} else {
			// Drawables are cleared before the list is emptied so the ImageViews stop holding
			// their bitmaps.
			for (int i = 0; i < j; i++) {
				ImageView imageView = (ImageView) bannerViews.get(i);
				if (imageView != null)
					imageView.setImageDrawable(null);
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
		// kmob_app_exception reloads themes; the banner image click resolves the theme on the
		// current page, guarded by the themes size.
		if (i == ResourceHelper.getIdRes(activity, "kmob_app_exception")) {
			loader.refresh();
			return;
		}
		if (i == ResourceHelper.getIdRes(activity, "kmob_recommend_theme_img") && themes != null && viewPager.getCurrentItem() < themes.size()) {
			ThemeInfo themeInfo = (ThemeInfo) themes.get(viewPager.getCurrentItem());
			if (themeInfo != null)
				if ("album".equals(themeInfo.type)) {
					Intent intent = new Intent(activity, RecommendThemesActivity.class);
					intent.putExtra("theme_id", new StringBuilder(String.valueOf(themeInfo.id)).toString());
					intent.putExtra("theme_name", themeInfo.title);
					activity.startActivity(intent);
				} else if ("app".equals(themeInfo.type)) {
					Intent intent1 = new Intent(activity, AppDetailActivity.class);
					intent1.putExtra("from", "from_theme");
					intent1.putExtra("appinfo", themeInfo);
					// Unlike onSingleTouch, this path also passes type 112 to the detail screen.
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
		// Returning false leaves the event unconsumed, so the pager still handles swipes.
		return false;
	}

	final void createDots(int i) {

		// Non-positive counts change nothing; i must not exceed themes.size(), and refresh passes
		// exactly that size.
		if (i <= 0) {
		} else {
			if (bannerViews == null)
				bannerViews = new ArrayList();
			else
				bannerViews.clear();
			dots = new ImageView[i];
			dotContainer.removeAllViews();
			// Dot size and margins are raw pixels, not dp: 8 by 8 with 3 on each side.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(8, 8);
			layoutParams.leftMargin = 3;
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.rightMargin = 3;

			for (int j = 0; j < i; j++) {
				ImageView imageView = (ImageView) View.inflate(activity, ResourceHelper.getLayoutRes(activity, "kmob_theme_item_layout"), null);
				imageView.setOnClickListener(this);
				String s = ((ThemeInfo) themes.get(j)).imageUrl;
				if (imageView != null && s != null) {
					viewsByUrl.put(s, imageView);
					// A cache miss leaves the view empty, and refreshImages retries it later.
					BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(s, false, true, true);
					if (bitmapDrawable == null)
						imageView.setImageDrawable(null);
					else
						imageView.setImageDrawable(bitmapDrawable);
				}
				bannerViews.add(imageView);
				// A single theme gets no dots; with two or more, the first dot starts as
				// kmob_located_on and the rest as kmob_located_off.
				if (i > 1) {
					dots[j] = new ImageView(activity);
					dots[j].setLayoutParams(layoutParams);
					if (j == 0)
						dots[j].setBackgroundResource(ResourceHelper.getDrawableRes(activity, "kmob_located_on"));
					else
						dots[j].setBackgroundResource(ResourceHelper.getDrawableRes(activity, "kmob_located_off"));
					dotContainer.addView(dots[j]);
				}
			}

			// Only the first call creates the adapter; later calls refill bannerViews without
			// building a new one.
			if (adapter == null)
				adapter = new BannerPagerAdapter(bannerViews);
		}
	}

	/**
	 * Retries only views that still lack a drawable, calling loadDrawable with all flags false,
	 * unlike createDots; any retry keeps needsRefresh true for the next resume.
	 */
	final void refreshImages() {
		boolean flag;
		if (bannerViews == null || !needsRefresh)
			return;
		int i = bannerViews.size();
		flag = false;
		for (int j = 0; j < i; j++) {
			ImageView imageView = (ImageView) bannerViews.get(j);
			Drawable drawable = imageView.getDrawable();
			if (drawable == null || drawable == null) {
				BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(((ThemeInfo) themes.get(j)).imageUrl, false, false, false);
				if (bitmapDrawable == null) {
					imageView.setImageDrawable(null);
				} else {
					imageView.setImageDrawable(bitmapDrawable);
				}
				flag = true;
			}
		}

		if (!flag)
			needsRefresh = false;
	}

	/**
	 * Single-touch counterpart of the image click: an album opens RecommendThemesActivity with the
	 * theme id and title, and an app opens AppDetailActivity with the theme as its appinfo extra.
	 */
	public final void onSingleTouch() {
		if (themes == null || viewPager.getCurrentItem() >= themes.size())
			return;
		ThemeInfo themeInfo = (ThemeInfo) themes.get(viewPager.getCurrentItem());
		if (themeInfo != null) {
			if ("album".equals(themeInfo.type)) {
				Intent intent = new Intent(activity, RecommendThemesActivity.class);
				intent.putExtra("theme_id", new StringBuilder(String.valueOf(themeInfo.id)).toString());
				intent.putExtra("theme_name", themeInfo.title);
				activity.startActivity(intent);
			} else if ("app".equals(themeInfo.type)) {
				Intent intent1 = new Intent(activity, AppDetailActivity.class);
				intent1.putExtra("from", "from_theme");
				intent1.putExtra("appinfo", themeInfo);
				activity.startActivity(intent1);
			}
		}
	}
}
