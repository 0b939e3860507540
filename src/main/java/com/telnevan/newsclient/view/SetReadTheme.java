/*
 * Switches the app's screens between a light and a night look by writing drawables, colours and
 * alpha values straight into views kept in static fields of the tab, main and news-list
 * activities. Each Light method has a Night twin that touches the same views in the same order
 * with night resources, so a change to one must be mirrored in the other. The constructor resolves
 * the main activity instance once through the application's mainService. The other methods read
 * static fields directly, so callers must invoke them only after those activities have created the
 * views they touch.
 */
package com.telnevan.newsclient.view;

import android.content.Context;
import android.graphics.Color;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.ui.TelneVanActivity;
import com.telnevan.newsclient.ui.NewsListActivity;
import com.telnevan.newsclient.ui.NewsListHardware;
import com.telnevan.newsclient.ui.NewsListPhone;
import com.telnevan.newsclient.ui.NewsListSoftware;
import com.telnevan.newsclient.ui.NewsListTech;
import com.telnevan.newsclient.ui.NewsMainActivity;

public class SetReadTheme {
	private Context context;
	private NewsApplication newsApplication;
	/**
	 * Main activity instance looked up once at construction; it may be null, which the
	 * radio-button methods check before use.
	 */
	private NewsMainActivity newsMainActivity;

	public SetReadTheme(Context context) {
		this.context = context;
		// The cast assumes the application object is a NewsApplication; any other Application
		// class throws ClassCastException here.
		newsApplication = (NewsApplication) this.context.getApplicationContext();
		// The activity is resolved only once per SetReadTheme, so a new instance must be created
		// to pick up a different main activity object.
		newsMainActivity = (NewsMainActivity) newsApplication.mainService.getActivityByName("NewsMainActivity");

	}

	/**
	 * TelneVanActivity浅色模式背景
	 */
	public void TelneVanActivityLightBg() {
		// mainTabGV and tabBarTopbg are dereferenced without checks, so TelneVanActivity must
		// already have assigned them; only the adapter is allowed to still be null.
		TelneVanActivity.mainTabGV.setBackgroundResource(R.drawable.main_tabbar_bg);
		if (TelneVanActivity.imgTabAdapterbg != null) {
			// Asks the tab adapter to rebind its item views so they are drawn again after the
			// bar's background changes.
			TelneVanActivity.imgTabAdapterbg.notifyDataSetChanged();
		}
		TelneVanActivity.tabBarTopbg.setAlpha(255);
	}

	/**
	 * TelneVanActivity夜间模式 背景
	 */
	public void TelneVanActivityNightBg() {
		TelneVanActivity.mainTabGV.setBackgroundResource(R.drawable.main_tabbar_bg_night);
		if (TelneVanActivity.imgTabAdapterbg != null) {
			TelneVanActivity.imgTabAdapterbg.notifyDataSetChanged();
		}
		// The light and night variants differ here only in alpha: 255 in light mode against 100
		// here, so the top bar image is drawn more transparent at night.
		TelneVanActivity.tabBarTopbg.setAlpha(100);
	}

	/**
	 * 浅色模式背景
	 */
	public void newsMainActivityLightBg() {
		// All five NewsMainActivity views are static and unguarded; the night variant swaps each
		// one for its _night resource in the same order.
		NewsMainActivity.topbg.setBackgroundResource(R.drawable.topbg);
		NewsMainActivity.logo.setImageResource(R.drawable.toplogo);
		NewsMainActivity.menu_more.setImageResource(R.drawable.menu_more);
		NewsMainActivity.mImageView.setImageResource(R.drawable.tabswitcher_short);
		NewsMainActivity.mHorizontalScrollView.setBackgroundResource(R.drawable.tabswitcher_long);
	}

	/**
	 * 夜间模式 背景
	 */
	public void newsMainActivityNightBg() {
		NewsMainActivity.topbg.setBackgroundResource(R.drawable.topbg_night);
		NewsMainActivity.logo.setImageResource(R.drawable.toplogo_night);
		NewsMainActivity.menu_more.setImageResource(R.drawable.menu_more_night);
		NewsMainActivity.mImageView.setImageResource(R.drawable.tabswitcher_short_night);
		NewsMainActivity.mHorizontalScrollView.setBackgroundResource(R.drawable.tabswitcher_long_night);
	}

	/**
	 * newsListActivity浅色模式 背景
	 */
	public void newsListActivityLightBg() {
		// NewsListActivity is themed unconditionally, including imageAdapter, so its static views
		// and image adapter must exist before this is called.
		NewsListActivity.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
		// The list's header view has its own background, so it is recoloured separately alongside
		// the list.
		NewsListActivity.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
		
		NewsListActivity.btnMorebg.setBackgroundResource(R.drawable.big_button);
		// Rebinding the adapters makes their item views be requested again; only newsAdapterbg is
		// allowed to be null.
		NewsListActivity.imageAdapter.notifyDataSetChanged();
		if (NewsListActivity.newsAdapterbg != null) {
			NewsListActivity.newsAdapterbg.notifyDataSetChanged();
		}
		NewsListActivity.noNetViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
		NewsListActivity.myprogresViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
		NewsListActivity.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text));

		// Each category list gets its progress view recoloured first, outside the guard; for
		// example, when newsListHardware is null only this progress view changes.
		NewsListHardware.myprogresViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
		// Both conditions are needed: with the instance present but refreshHardware false, the
		// list, header, button, image and no-network views keep whatever colours they had.
		if (NewsListHardware.newsListHardware != null && NewsListHardware.newsListHardware.refreshHardware) {
			NewsListHardware.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListHardware.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListHardware.btnMorebg.setBackgroundResource(R.drawable.big_button);
			// topBigImg alpha follows the tab bar: 255 in light mode, 100 in night mode.
			NewsListHardware.topBigImg.setAlpha(255);
			if (NewsListHardware.newsAdapterbg != null) {
				NewsListHardware.newsAdapterbg.notifyDataSetChanged();
			}
			NewsListHardware.noNetViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListHardware.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text));
		}

		// Same pattern as the hardware list, keyed on refreshSoftware.
		NewsListSoftware.myprogresViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));

		if (NewsListSoftware.newsListSoftware != null && NewsListSoftware.newsListSoftware.refreshSoftware) {
			NewsListSoftware.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListSoftware.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListSoftware.btnMorebg.setBackgroundResource(R.drawable.big_button);
			NewsListSoftware.topBigImg.setAlpha(255);
			if (NewsListSoftware.newsAdapterbg != null) {
				NewsListSoftware.newsAdapterbg.notifyDataSetChanged();
			}
			NewsListSoftware.noNetViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListSoftware.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text));
		}

		// Same pattern again, keyed on newsListPhone and refreshPhone.
		NewsListPhone.myprogresViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
		if (NewsListPhone.newsListPhone != null && NewsListPhone.newsListPhone.refreshPhone) {
			NewsListPhone.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListPhone.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListPhone.btnMorebg.setBackgroundResource(R.drawable.big_button);
			NewsListPhone.topBigImg.setAlpha(255);
			if (NewsListPhone.newsAdapterbg != null) {
				NewsListPhone.newsAdapterbg.notifyDataSetChanged();
			}
			NewsListPhone.noNetViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListPhone.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text));
		}
		// Last category, keyed on newsListTech and refreshTech; it is also the last block the
		// night variant touches.
		NewsListTech.myprogresViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
		if (NewsListTech.newsListTech != null && NewsListTech.newsListTech.refreshTech) {
			NewsListTech.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListTech.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListTech.btnMorebg.setBackgroundResource(R.drawable.big_button);
			NewsListTech.topBigImg.setAlpha(255);
			if (NewsListTech.newsAdapterbg != null) {
				NewsListTech.newsAdapterbg.notifyDataSetChanged();
			}
			NewsListTech.noNetViewbg.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
			NewsListTech.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text));
		}
	}

	/**
	 * newsListActivity夜间模式 背景
	 */
	public void newsListActivityNightBg() {
		// Night colours come from two sources: the night_bg resource for lists and headers, and
		// the literal #1f1f1f for the no-network and progress views, so changing the night palette
		// means editing both places.
		NewsListActivity.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.night_bg));

		NewsListActivity.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
		NewsListActivity.btnMorebg.setBackgroundResource(R.drawable.big_button_night);
		NewsListActivity.imageAdapter.notifyDataSetChanged();
		if (NewsListActivity.newsAdapterbg != null) {
			NewsListActivity.newsAdapterbg.notifyDataSetChanged();
		}
		// Color.parseColor turns the hex string into an ARGB int on every call; a malformed string
		// would throw IllegalArgumentException.
		NewsListActivity.noNetViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
		NewsListActivity.myprogresViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
		NewsListActivity.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text_night));

		// As in the light variant, the progress view is recoloured even when the category instance
		// is absent or not refreshing.
		NewsListHardware.myprogresViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
		if (NewsListHardware.newsListHardware != null && NewsListHardware.newsListHardware.refreshHardware) {
			NewsListHardware.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
			NewsListHardware.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
			NewsListHardware.btnMorebg.setBackgroundResource(R.drawable.big_button_night);
			// Lower alpha than the light variant's 255 for the same image.
			NewsListHardware.topBigImg.setAlpha(100);
			if (NewsListHardware.newsAdapterbg != null) {
				NewsListHardware.newsAdapterbg.notifyDataSetChanged();
			}
			NewsListHardware.noNetViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
			NewsListHardware.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text_night));
		}

		NewsListSoftware.myprogresViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
		if (NewsListSoftware.newsListSoftware != null && NewsListSoftware.newsListSoftware.refreshSoftware) {
			NewsListSoftware.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
			NewsListSoftware.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
			// Night button drawable replaces big_button; the two must be kept as a matching pair
			// of resources.
			NewsListSoftware.btnMorebg.setBackgroundResource(R.drawable.big_button_night);
			NewsListSoftware.topBigImg.setAlpha(100);
			if (NewsListSoftware.newsAdapterbg != null) {
				NewsListSoftware.newsAdapterbg.notifyDataSetChanged();
			}
			NewsListSoftware.noNetViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
			NewsListSoftware.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text_night));
		}

		NewsListPhone.myprogresViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
		if (NewsListPhone.newsListPhone != null && NewsListPhone.newsListPhone.refreshPhone) {
			NewsListPhone.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
			NewsListPhone.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
			NewsListPhone.btnMorebg.setBackgroundResource(R.drawable.big_button_night);
			// Matches the other categories' night alpha of 100 so all top images look alike.
			NewsListPhone.topBigImg.setAlpha(100);
			if (NewsListPhone.newsAdapterbg != null) {
				NewsListPhone.newsAdapterbg.notifyDataSetChanged();
			}
			NewsListPhone.noNetViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
			NewsListPhone.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text_night));
		}
		NewsListTech.myprogresViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
		if (NewsListTech.newsListTech != null && NewsListTech.newsListTech.refreshTech) {
			NewsListTech.listViewbg.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
			NewsListTech.listViewbg.headView.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
			NewsListTech.btnMorebg.setBackgroundResource(R.drawable.big_button_night);
			NewsListTech.topBigImg.setAlpha(100);
			if (NewsListTech.newsAdapterbg != null) {
				NewsListTech.newsAdapterbg.notifyDataSetChanged();
			}
			NewsListTech.noNetViewbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
			NewsListTech.galleryTitlebg.setTextColor(context.getResources().getColor(R.color.gallery_text_night));
		}
	}

	/**
	 * Rebuilds the column radio buttons through the main activity; it does nothing when the
	 * constructor's lookup found no main activity.
	 */
	public void RadioButtonLightBg() {
		if (newsMainActivity != null) {
			newsMainActivity.initColumnsRadioButton();
		}
	}

	// 设置夜间按钮
	public void RadioButtonNightBg() {
		// Makes the same call as the light variant and passes no mode, so the buttons' look is
		// decided inside initColumnsRadioButton rather than here.
		if (newsMainActivity != null) {
			newsMainActivity.initColumnsRadioButton();
		}
	}
}
