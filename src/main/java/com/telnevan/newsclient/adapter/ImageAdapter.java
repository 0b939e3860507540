/*
 * Supplies gallery image views for a list of image URLs, one per position. getView first looks in
 * the in-memory imagesCache keyed by URL. On a miss it asks FileUtils whether a stored copy
 * exists, decodes its bytes and caches the result. If no copy exists, or if any step throws, it
 * shows the bundled default focus image. A new ImageView is built on every call, and its alpha is
 * lowered in night mode.
 */
package com.telnevan.newsclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.util.BitmapUtil;
import com.telnevan.newsclient.util.FileUtils;

import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> imageUrls;
	FileUtils files;
	public static final BaseAdapter Adapter = null;
	/**
	 * Only bitmaps decoded from stored files are added, so the default image is decoded again on
	 * each call that falls back to it.
	 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	public ImageAdapter(List<String> urls, Context c) {
		imageUrls = urls;
		context = c;
		files=new FileUtils(c);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Bitmap image = null;
		BitmapUtil.destoryBimap(image);

		ImageView imageview = new ImageView(context);
		try {
			if (imagesCache.containsKey(imageUrls.get(position))) {
				image = imagesCache.get(imageUrls.get(position));
			} else {
				boolean isExists = files.compare(imageUrls.get(position));
				if (isExists) {
					byte[] data = files.readImage(imageUrls.get(position));
					BitmapFactory.decodeByteArray(data, 0, data.length);
					image = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(imageUrls.get(position), image);
				} else {
					image = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.focus_default);
				}
			}

		} catch (Exception e) {
			// Any exception, such as a failed read or decode, falls back to the default image.
			image = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.focus_default);
		}

		imageview.setImageBitmap(image);
		// FILL_PARENT in both directions fills the gallery item, and FIT_XY stretches the bitmap
		// to it without keeping the aspect ratio.
		imageview.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		
		if(NewsApplication.IsNight())
		{
			// On the 0–255 alpha scale, 100 is about 39% opacity, which dims the image for night
			// mode.
			imageview.setAlpha(100);
		}

		return imageview;
	}

}
