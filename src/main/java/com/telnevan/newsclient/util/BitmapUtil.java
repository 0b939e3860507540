/*
 * Recycles a Bitmap only when it is non-null and not yet recycled, so repeated calls do nothing
 * more.
 */
package com.telnevan.newsclient.util;

import android.graphics.Bitmap;

public class BitmapUtil {

	/** 回收Bitmap */
	public static void destoryBimap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
}
