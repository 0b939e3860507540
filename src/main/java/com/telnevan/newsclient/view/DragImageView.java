/*
 * An image viewer that keeps its picture in a Matrix. fitImage computes baseScale, the scale that
 * fits the whole drawable into the available area, and recenters whenever the drawable, the view
 * size or a given screen size changes. Touches zoom between baseScale and four times it around the
 * midpoint of two fingers, and drag only while zoomed. keepInBounds runs after every such change.
 * The ViewPager is told not to intercept while the image is zoomed, except when a drag pushes past
 * the left or right edge.
 */
package com.telnevan.newsclient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 看图用的 ImageView：单指拖动、双指缩放，图片限定在可用屏幕区域内；
 * 未放大或拖到边缘时把滑动交还给外层 ViewPager 翻页
 */
public class DragImageView extends ImageView {
	private static final float MAX_SCALE = 4f;// 相对适应屏幕时的最大倍数
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private ViewPager mPager;
	private Activity mActivity;
	private int screen_W, screen_H;
	private final Matrix matrix = new Matrix();
	/**
	 * The scale at which the image just fits the area; zooming never goes below it.
	 */
	private float baseScale = 1f;
	private int mode = NONE;
	private float lastX, lastY, lastDist;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_H(int h) {
		screen_H = h;
		fitImage();
	}

	public void setScreen_W(int w) {
		screen_W = w;
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Area width: the explicitly set screen width, else the view's own width, else the activity
	 * window's width when the view is not laid out yet.
	 */
	private int areaW() {
		if (screen_W > 0) return screen_W;
		return getWidth() > 0 || mActivity == null ? getWidth() : mActivity.getWindow().getDecorView().getWidth();
	}

	private int areaH() {
		if (screen_H > 0) return screen_H;
		return getHeight() > 0 || mActivity == null ? getHeight() : mActivity.getWindow().getDecorView().getHeight();
	}

	/** 按可用区域等比适应并居中（父类构造里设 src 时 matrix 尚未创建） */
	private void fitImage() {
		Drawable d = getDrawable();
		int w = areaW(), h = areaH();
		if (d == null || matrix == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 540 by 540 image in a 1080 by 1920 area gets min(2.0, 3.56) = 2.0, is drawn
		// 1080 by 1080 and moves down (1920 - 1080) / 2 = 420 pixels.
		baseScale = Math.min((float) w / dw, (float) h / dh);
		matrix.setScale(baseScale, baseScale);
		matrix.postTranslate((w - dw * baseScale) / 2, (h - dh * baseScale) / 2);
		setImageMatrix(matrix);
	}

	private float currentScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		// The matrix only receives uniform scales, so the x scale stands for both axes.
		return v[Matrix.MSCALE_X];
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}

	/** 图片小于区域时居中，大于区域时不留空边 */
	private void keepInBounds() {
		RectF r = imageRect();
		int w = areaW(), h = areaH();
		float dx = 0, dy = 0;
		if (r.width() <= w) {
			// Example: in a 1080 area, an 800-wide image at left 50 moves by (1080 - 800) / 2 - 50
			// = 90 to be centered; a 2000-wide image at left 30 moves by -30 so no gap shows.
			dx = (w - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < w) {
			dx = w - r.right;
		}
		if (r.height() <= h) {
			dy = (h - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < h) {
			dy = h - r.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	private void disallowPager(boolean disallow) {
		if (mPager != null) {
			mPager.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null || baseScale <= 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = event.getX();
			lastY = event.getY();
			// A drag that starts on an unzoomed image leaves the ViewPager free to turn pages.
			disallowPager(currentScale() > baseScale);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = spacing(event);
			// Fingers closer than 10 pixels start no zoom, which also keeps lastDist well away
			// from zero as a divisor.
			if (lastDist > 10f) {
				mode = ZOOM;
				disallowPager(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				float scale = currentScale();
				// The new scale follows the change in finger distance, clamped to baseScale
				// through 4 × baseScale. Example: with baseScale 2.0, a scale of 2.0 and a gap
				// growing from 100 to 150 give 3.0; the cap is 8.0.
				float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, scale * dist / lastDist));
				// postScale multiplies the current matrix, so the ratio target / scale is applied
				// around the fingers' midpoint.
				matrix.postScale(target / scale, target / scale, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				lastDist = dist;
				keepInBounds();
				setImageMatrix(matrix);
			} else if (mode == DRAG && currentScale() > baseScale) {
				float dx = event.getX() - lastX, dy = event.getY() - lastY;
				RectF r = imageRect();
				// 已拖到左/右边缘还继续往外拖：交给 ViewPager 翻页
				boolean atEdge = (dx > 0 && r.left >= 0) || (dx < 0 && r.right <= areaW());
				disallowPager(!atEdge);
				matrix.postTranslate(dx, dy);
				keepInBounds();
				setImageMatrix(matrix);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After one finger lifts, the remaining finger neither drags nor zooms until a new
			// gesture starts.
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			disallowPager(false);
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
