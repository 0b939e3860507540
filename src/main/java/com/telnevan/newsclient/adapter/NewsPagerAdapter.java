/*
 * PagerAdapter that shows a fixed, caller-supplied list of views, one per page. instantiateItem
 * adds the view at that position to the container and returns the view itself as the page key, and
 * destroyItem removes it again.
 */
package com.telnevan.newsclient.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 的适配器：每页是一个给定的 View (栏目、评论页的 DecorView，或看图的 news_imageview)
 */
public class NewsPagerAdapter extends PagerAdapter {
	/**
	 * The caller's list is kept by reference. If it changes, notifyDataSetChanged must be called
	 * or getCount and the pages fall out of step.
	 */
	private ArrayList<View> views;

	public NewsPagerAdapter(Context context, ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view, so identity comparison is enough to
		// match a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// ViewGroup.addView throws if the view already has a parent, so each view may belong to
		// only one pager at a time.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
