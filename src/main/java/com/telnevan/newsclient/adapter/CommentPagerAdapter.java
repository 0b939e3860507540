/*
 * Subclass that adds nothing to NewsPagerAdapter; its constructor passes the context and view list
 * straight through, so its pages behave the same way.
 */
package com.telnevan.newsclient.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * 评论 ViewPager 的适配器：和 NewsPagerAdapter 一样，每页是一个给定的 View
 */
public class CommentPagerAdapter extends NewsPagerAdapter {

	public CommentPagerAdapter(Context context, ArrayList<View> views) {
		super(context, views);
	}
}
