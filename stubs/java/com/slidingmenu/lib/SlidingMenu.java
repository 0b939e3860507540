// 替身 (stand-in): 代替 SlidingMenu 库的 com.slidingmenu.lib.SlidingMenu (no registry serves it); written from the app's callers.
// 菜单在内容后面、靠右，宽度 = 本视图宽度 - behindOffset。showMenu 把内容左移露出菜单 (菜单淡入)，showContent 移回并隐藏菜单，
// 所以 getMenu().isShown() 表示菜单是否打开。菜单打开时点露出的内容会收起菜单。
// 只做应用用到的：RIGHT 模式、TOUCHMODE_NONE (不能滑动打开)、SLIDING_CONTENT。
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;
	private static final int DURATION = 250;

	private final FrameLayout behind; // 菜单层
	private final FrameLayout above; // 内容层
	private View menu;
	private int behindOffset;
	private float fadeDegree;
	private Drawable shadow;
	private int shadowWidth;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
	}

	// 只有 RIGHT
	public void setMode(int mode) {
	}

	// 只有 TOUCHMODE_NONE：内容上不能滑动打开菜单
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		menu = view;
		behind.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public View getMenu() {
		return menu;
	}

	// 把 Activity 的内容移进内容层，自己放到内容的位置
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and every child of the content is moved. The SlidingMenu library
		// instead throws IllegalArgumentException for a style other than SLIDING_WINDOW or
		// SLIDING_CONTENT.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void showMenu() {
		if (menuShowing)
			return;
		menuShowing = true;
		behind.setVisibility(VISIBLE);
		behind.setAlpha(1 - fadeDegree);
		behind.animate().alpha(1).setDuration(DURATION);
		above.animate().translationX(-menuWidth(getWidth())).setDuration(DURATION);
	}

	public void showContent() {
		if (!menuShowing)
			return;
		menuShowing = false;
		behind.setVisibility(INVISIBLE);
		above.animate().translationX(0).setDuration(DURATION);
		invalidate();
	}

	private int menuWidth(int width) {
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth(w), MeasureSpec.EXACTLY), hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		above.layout(0, 0, w, h);
		behind.layout(w - menuWidth(w), 0, w, h);
		if (menuShowing)
			above.setTranslationX(-menuWidth(w));
	}

	// 菜单打开时，露出的那条内容 (左边 behindOffset 宽) 只用来收起菜单
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && ev.getX() < behindOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getAction() == MotionEvent.ACTION_UP)
			showContent();
		return menuShowing;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && shadowWidth > 0) {
			int x = (int) (above.getRight() + above.getTranslationX());
			shadow.setBounds(x, 0, x + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
