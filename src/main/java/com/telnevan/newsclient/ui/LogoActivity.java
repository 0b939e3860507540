/*
 * Shows a full-screen splash image and then hands control to TelneVanActivity. It first tries a
 * cached "tempstart.jpg" read through WebImgFiles and falls back to the bundled start drawable.
 * The image fades in over two seconds. When the fade ends, it opens the main screen and creates a
 * home-screen shortcut only if neither the stored preference nor an existing shortcut shows one.
 * onCreate also starts MainService by its intent action, and onDestroy frees the decoded bitmap.
 */
package com.telnevan.newsclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.util.ShortCutUtil;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.util.WebImgFiles;
import com.umeng.analytics.MobclickAgent;

public class LogoActivity extends Activity {

	private ImageView iv;
	private WebImgFiles webImgFiles;
	/**
	 * Holds the decoded cached image and stays null when the bundled drawable is used, so
	 * onDestroy recycles only a bitmap this activity decoded.
	 */
	private Bitmap tempBitmap = null;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onDestroy() {
		iv = null;
		webImgFiles = null;
		if (tempBitmap != null && !tempBitmap.isRecycled()) {
			tempBitmap.recycle(); // 回收图片所占的内存
			tempBitmap = null;
		}
		setContentView(R.layout.yzb_view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		Intent itservice = new Intent("com.telnevan.newsclient.logic.MainService");
		startService(itservice);
		webImgFiles = new WebImgFiles(this);// 创建图片操作类实例
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logo);
		iv = (ImageView) findViewById(R.id.imageViewLogo);
		try {
			String imageNameString = "tempstart.jpg";
			// A missing file, null data or any exception while reading or decoding all end in the
			// bundled start drawable.
			boolean isExists = webImgFiles.compare(imageNameString);
			if (isExists) {
				byte[] data = webImgFiles.readImage(imageNameString);
				if (data != null) {
					tempBitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					iv.setImageBitmap(tempBitmap);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					iv.setImageResource(R.drawable.start);
				}
			} else {
				iv.setImageResource(R.drawable.start);
			}
		} catch (Exception e) {
			iv.setImageResource(R.drawable.start);
		}
		// Setting the scale type again here makes the fallback drawable stretch to fill the view
		// as well.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(2000);
		iv.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The next screen starts before finish(), so Back from it does not return to the
				// splash.
				Intent it = new Intent(LogoActivity.this,
						TelneVanActivity.class);
				startActivity(it);
				// 首次加载显示快捷方式
				if (!UserPreferences.getShortCutExists(LogoActivity.this)
						&& !ShortCutUtil.hasShortcut(LogoActivity.this,
								R.string.app_name)) {
					ShortCutUtil.createShortCut(LogoActivity.this,
							R.drawable.icon, R.string.app_name);
				}
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the home screen and ends the splash; other keys return false and are left
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return true;
		}
		return false;

	}

}
