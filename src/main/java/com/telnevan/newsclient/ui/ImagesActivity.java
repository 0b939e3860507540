/*
 * Shows a set of images in a swipeable pager and saves the current one to external storage.
 * onCreate reads the selected URL "src" and the list "imgUrls" from the intent extras. It builds
 * one DragImageView page per URL and opens the pager at the page whose hashed URL matches the
 * selected one. defImg and imgurl track the current page; onViewPagerClick updates them, and they
 * drive the "n/total" label and downloadimg, which stores imgurl through AQuery. The back key and
 * the back button both finish the activity.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.ImagesPagerAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.imgscache.ImageManager2;
import com.telnevan.newsclient.util.BitmapUtil;
import com.telnevan.newsclient.util.FileUtils;
import com.telnevan.newsclient.util.MyHash;
import com.telnevan.newsclient.util.WebImgFiles;
import com.telnevan.newsclient.util.WindowWH;
import com.telnevan.newsclient.view.DragImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ImagesActivity extends Activity {
	/**
	 * Index of the page currently shown. It stays 0 when no URL hash matches the selected one, so
	 * the pager then opens at the first page.
	 */
	private  int defImg;

	NewsApplication newsApplication;
	WebImgFiles webImgFiles;
	private ImagesPagerAdapter imgPagerAdapter;
	private ViewPager imgsPager;// 图片展示
	private ProgressBar imgsBar;// 进度条
	private TextView imgNum;// 数字标签
	private String imgurl;//当前图片地址
	private String imgurlSelected;// 选中图片地址
	private String imgSrcTemp;
	private Bitmap tempBitmap = null;
	private int screen_H, screen_W;// 屏幕分辨率
	private ArrayList<View> mViews;
	private ArrayList<String> imgUrls; 
	private AQuery aqmain;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		BitmapUtil.destoryBimap(tempBitmap);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.news_images); // 关联布局文件
		newsApplication = (NewsApplication) getApplication();
		newsApplication.mainService.addActivity(this, "ImagesActivity");
		webImgFiles = new WebImgFiles(ImagesActivity.this);
		
		imgsPager = (ViewPager) findViewById(R.id.news_imgs_pager); // 图片展示
		imgsBar = (ProgressBar) findViewById(R.id.imgs_progress); // 进度条
		imgNum = (TextView) findViewById(R.id.image_num); // 数字标签

		mViews = new ArrayList<View>();
		screen_W = WindowWH.getWindowWidth(ImagesActivity.this);
		screen_H = WindowWH.getWindowHeight(ImagesActivity.this); // 获得屏幕分辨率
		Intent intent = getIntent(); 
		Bundle bundle = intent.getExtras(); 
		imgurlSelected = bundle.getString("src"); // 选中图片地址
		imgUrls = bundle.getStringArrayList("imgUrls"); // 图片地址数组
		if (imgUrls == null) { // 文章图片列表尚未解析完时，只看点中的这一张
			imgUrls = new ArrayList<String>();
			imgUrls.add(imgurlSelected);
		}
		// After the fallback above the list is never null. This branch fails only when an empty
		// list was passed in, which shows the progress bar and hides the pager.
		if (imgUrls != null && imgUrls.size() > 0) {
			int i = 0;
			for (String url : imgUrls) {
				imgSrcTemp = url;
				Log.i("imgSrcTemp::", imgSrcTemp);
				// URLs are compared by their MyHash.mixHashStr value. If several match, the last
				// one wins; for example, with list [a, b, a] and a selected, defImg ends at 2.
				if (MyHash.mixHashStr(imgSrcTemp).equals(
						MyHash.mixHashStr(imgurlSelected))) {
					defImg = i;
					imgurl = imgSrcTemp;
					Log.i("111111111111111::", imgurl);
				}
				// Inserting at index i keeps mViews aligned with imgUrls, which onPageSelected
				// relies on when it reads imgUrls.get(position) for the new page.
				mViews.add(i, createView(imgSrcTemp));
				i++;
				
			}
			
			// The label is set directly for the starting page rather than waiting for a
			// page-change callback.
			selectImg();
			imgPagerAdapter = new ImagesPagerAdapter(this, mViews);
			imgsPager.setAdapter(imgPagerAdapter); // 实例化适配器
			imgsPager.setCurrentItem(defImg); // 设定显示指定页
			imgsPager.setOnPageChangeListener(new onViewPagerClick()); // 页面監聽事件绑定
		} else {
			imgsBar.setVisibility(View.VISIBLE);// 显示进度条
			imgsPager.setVisibility(View.GONE);
		}
		
		aqmain = new AQuery(this);
		
		aqmain.id(R.id.downimg).clicked(this, "downloadimg");
		onBack();
	}
	
	

	/**
	 * @Description 根据选中ImageView 修改标识字符
	 */
	private void selectImg() {
		if (imgUrls.size() > 0) {
			// For example, defImg 2 with 5 URLs shows "3/5".
			imgNum.setText((defImg + 1) + "/" + imgUrls.size());
		} else {
			imgNum.setText("");
		}
	}

	

	class onViewPagerClick implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeping defImg and imgurl in step with the pager makes the download button save the
			// image currently on screen.
			defImg = position;
			imgurl = imgUrls.get(position);
			Log.i("onPageSelectedimgurl::",imgurl);
			selectImg();
		}
	}
	
	/**
	 * 绑定View
	 * 
	 * @param imgUrl
	 * @return View
	 */
	private View createView(String imgUrl) {
		View view = getLayoutInflater()
				.inflate(R.layout.news_imageview, null);
		final DragImageView imageView = (DragImageView) view
				.findViewById(R.id.dragImageView);
		final ProgressBar pBar = (ProgressBar) view.findViewById(R.id.progress);
		// A null URL produces a page with a spinner and no image.
		if (imgUrl != null) {
			imageView.setVisibility(View.VISIBLE);
			// 第二个参数是默认背景图
			ImageManager2.from(this).displayImage(imageView, imgUrl,
					R.drawable.myprogress);
			imageView.setmPager(imgsPager);
			imageView.setmActivity(ImagesActivity.this);

			ViewTreeObserver vto = imageView.getViewTreeObserver();
			// The listener is never removed, so it runs on every layout pass. Because state_height
			// is a local reset to 0 each time, the check always passes and the available height is
			// recomputed from the visible frame. For example, screen_H 1920 with frame.top 75
			// gives 1845.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int state_height = 0;
					// 获取状态栏高度
					if (state_height == 0) {
						Rect frame = new Rect();
						getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
						state_height = frame.top;
						imageView.setScreen_H(screen_H - state_height);// 设置可用高度
						imageView.setScreen_W(screen_W);// 设置可用宽度
					}
				}
			});

			// The spinner is hidden at once; the placeholder drawable passed to displayImage shows
			// while the image loads.
			pBar.setVisibility(View.GONE);

		} else {
			imageView.setVisibility(View.GONE);
			pBar.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * @descrip 下载图片
	 * 
	 * @param button
	 */

	public void downloadimg(View button) {

		try {

			File sdDir = Environment.getExternalStorageDirectory();
			String imgs = "png";

			try {
				
				int imgRoute = imgurl.lastIndexOf('&');
				if(imgRoute > 0) {
					imgs = imgurl.substring(imgRoute);
					imgs = imgurl.replace(imgs, "");
					imgs = FileUtils.getFileFormat(imgs);
				} else {
					imgs = FileUtils.getFileFormat(imgurl);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The file name is the current time as yyyy-MM-dd_kk.mm.ss (kk is the hour, 1–24), so
			// two saves within the same second map to the same path.
			final File target = new File(sdDir,
					"telnevan/telnevan_down_pic/"
							+ DateFormat.format("yyyy-MM-dd_kk.mm.ss",
									System.currentTimeMillis()).toString()
							+ "." + imgs);
			// AQuery shows imgs_progress while downloading, and the callback receives a null file
			// when the download fails.
			aqmain.progress(R.id.imgs_progress).download(
					imgurl,
					target,
					new AjaxCallback<File>() {
						@Override
						public void callback(String url, File file,
								AjaxStatus status) {
							if (file != null) {
								Toast.makeText(ImagesActivity.this,
										"保存到相册到mydrivers目录成功!",
										Toast.LENGTH_SHORT).show();
								// 刷新相册: 扫描这个文件 (4.4 起应用不能发 MEDIA_MOUNTED)
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.fromFile(file)));
							} else {
								Toast.makeText(ImagesActivity.this, "保存失败!",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false so the system handles them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mViews.removeAll(imgUrls);
			finish();
			BitmapUtil.destoryBimap(tempBitmap);
			return true;
		} else {
			return false;
		}

	}
	
	private void onBack() {
		// The on-screen back button does the same as the back key in onKeyDown.
		aqmain.id(R.id.back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViews.removeAll(imgUrls);
				finish();
				BitmapUtil.destoryBimap(tempBitmap);
			}

		});
	}

}
