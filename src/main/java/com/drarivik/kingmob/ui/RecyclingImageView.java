/*
 * Plain ImageView subclass that declares the three standard view constructors, so it can be
 * inflated from XML with or without a style. It adds no behaviour of its own.
 */
package com.drarivik.kingmob.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 列表与详情页的应用图片视图。
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
