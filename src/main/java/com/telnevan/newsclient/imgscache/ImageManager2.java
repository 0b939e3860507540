/*
 * Process-wide image loader. displayImage shows a bitmap straight from the in-memory LRU cache, or
 * shows the default resource and hands the URL to a three-thread pool. The worker's load tries the
 * file cache, then the network, unless no-picture mode is on. The bitmap is decoded, put in the
 * memory cache, and posted to the main thread. The weak views map records the latest URL asked for
 * each ImageView, so a recycled list row shows only its newest image.
 */
package com.telnevan.newsclient.imgscache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.util.FileUtils;
import com.telnevan.newsclient.util.Net;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：内存缓存 + 文件缓存 + 网络
 */
public class ImageManager2 {
	/**
	 * Single shared instance, created on the first call to from.
	 */
	private static ImageManager2 imageManager;

	private Context context;
	private LruCache<String, Bitmap> memCache;
	private FileUtils fileCache;
	/**
	 * At most three downloads or decodes run at once; any further requests wait in the pool's
	 * queue.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper so that results from the pool threads are applied to ImageViews on
	 * the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	// 每个ImageView当前要显示的地址（列表复用时只显示最后一次请求的图）
	private Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageManager2(Context context) {
		this.context = context;
		fileCache = new FileUtils(context);
		// The cache size is in bytes: the smaller of one eighth of the heap limit and 16 MiB. For
		// example, a 64 MiB heap gives 8 MiB, and a 256 MiB heap gives 32 MiB, which is capped to
		// 16 MiB.
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
		memCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each bitmap is measured as row bytes times height, which matches the byte unit
				// of the size limit above.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static ImageManager2 from(Context context) {
		if (imageManager == null)
			imageManager = new ImageManager2(context.getApplicationContext());
		return imageManager;
	}

	/**
	 * 先显示默认图，再异步显示 url 的图片
	 */
	public void displayImage(final ImageView imageView, final String url, int defaultRes) {
		if (imageView == null)
			return;
		// The mapping is updated before any early return. Even a null or empty URL overwrites an
		// older pending request for this view, so a late result for that request is dropped.
		views.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null || url.length() == 0 ? null : memCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The placeholder is shown right away, so a recycled view never keeps showing its previous
		// image while the new one loads.
		imageView.setImageResource(defaultRes);
		if (url == null || url.length() == 0)
			return;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = load(url);
				if (bmp == null)
					return;
				// The bitmap is cached before the staleness check. A result that arrives too late
				// for its view can still serve the next request for the same URL.
				memCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The image is applied only if the view still wants this URL, that is, no
						// newer displayImage call has replaced it.
						if (url.equals(views.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		try {
			// The file cache is keyed by URL, and readImage runs only when compare reports a
			// cached entry. A missing or empty file falls through to the network path.
			byte[] data = fileCache.compare(url) ? fileCache.readImage(url) : null;
			if (data == null || data.length == 0) {
				// 无图模式：只显示已缓存的图片，不再下载
				if (NewsApplication.IsReadNoPic())
					return null;
				data = new Net().downloadResource(context, url);
				if (data == null)
					return null;
				// Downloaded bytes are written to the file cache before decoding. If decoding then
				// fails, the bytes stay cached but null is returned.
				fileCache.saveImage(url, data);
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
