/*
 * Returns the display width and height in pixels from the context's resource display metrics.
 */
package com.telnevan.newsclient.util;

import android.content.Context;

/**
 * 屏幕宽高（像素）
 */
public class WindowWH {

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
