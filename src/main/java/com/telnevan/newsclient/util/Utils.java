/*
 * Clipboard and keyboard helpers: copyText puts plain text on the system clipboard and
 * hideSoftInput closes an activity's soft keyboard.
 */
package com.telnevan.newsclient.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 剪贴板、软键盘
 */
public class Utils {

	public static void copyText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static void hideSoftInput(Activity activity) {
		// Does nothing when no view has focus, because the keyboard is dismissed through the
		// focused view's window token.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
