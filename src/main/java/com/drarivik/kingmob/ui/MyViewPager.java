/*
 * ViewPager that also reports a tap, meaning a touch that goes down and comes up within the system
 * touch slop on both axes. The down position is saved on ACTION_DOWN and compared on ACTION_UP.
 * Every event is still passed to ViewPager, so paging keeps working.
 */
package com.drarivik.kingmob.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 专题横幅的 ViewPager：翻页之外，报告一次单击（按下后未拖动就抬起）。
 * 可点击的子视图自己收到单击（ThemeBannerPresenter.onClick），这里只报告落到 ViewPager 本身的单击。
 */
public class MyViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener singleTouchListener;
	private float downX, downY;
	/**
	 * The touch slop is scaled to the device's density and read once, in the constructor.
	 */
	private final int touchSlop;

	public MyViewPager(Context context) {
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		singleTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && isTap(ev) && singleTouchListener != null) {
			singleTouchListener.onSingleTouch();
		}
		// super runs for every event, including a reported tap, so a tap does not stop the pager
		// from handling the gesture.
		return super.onTouchEvent(ev);
	}

	private boolean isTap(MotionEvent ev) {
		// The comparison is strict on both axes. With a slop of 8, a down at (100,50) and an up at
		// (105,52) count as a tap; an up at (108,50) does not.
		return Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop;
	}
}
