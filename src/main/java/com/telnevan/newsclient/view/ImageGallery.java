/*
 * A Gallery that stops the ViewPager given to setmPager from taking over a drag while a finger is
 * down, and turns each fling into a single step of one item.
 */
package com.telnevan.newsclient.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 焦点图 Gallery：按住时不让外层栏目 ViewPager 截获滑动，每次快滑只翻一张
 */
public class ImageGallery extends Gallery {
	private ViewPager mPager;

	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPager != null) {
			int action = event.getAction();
			// Disallow is requested on down and move, and cleared on up or cancel; while it is
			// set, the pager does not intercept the drag.
			mPager.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling toward the right (e2 right of e1) acts as DPAD_LEFT and moves to the previous
		// item; any other fling moves to the next. Returning true marks the fling as handled.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
