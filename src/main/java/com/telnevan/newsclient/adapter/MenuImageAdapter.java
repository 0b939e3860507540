/*
 * Builds one padded image view per drawable resource id at construction and serves those prebuilt
 * views as the cells of a list or grid. Each time a cell is shown, its opacity is set from the
 * application's night-mode flag.
 */
package com.telnevan.newsclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnevan.newsclient.app.NewsApplication;

public class MenuImageAdapter extends BaseAdapter {
	private ImageView[] menuImg;
	private Context context;

	public MenuImageAdapter(Context c, int[] imgId, int itemWidth, int itemHeight) {
		context = c;
		// One view per id, so an empty id array gives a count of zero.
		menuImg = new ImageView[imgId.length];
		for (int x = 0; x < imgId.length; x++) {
			menuImg[x] = new ImageView(context);
			menuImg[x].setLayoutParams(new AbsListView.LayoutParams(
					itemWidth, itemHeight));
			menuImg[x].setAdjustViewBounds(false);
			menuImg[x].setPadding(3, 5, 3, 5);
			menuImg[x].setImageResource(imgId[x]);
		}
	}

	@Override
	public int getCount() {
		return menuImg.length;
	}

	@Override
	public Object getItem(int position) {
		return menuImg[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		if (convertView == null) {
			result = menuImg[position];
		} else {
			result = convertView;
		}
		
			// Night mode dims the image to 100 of 255 opacity, and otherwise it is fully opaque.
			// Setting the alpha on every call also resets a reused view.
			if(NewsApplication.IsNight()){
				((ImageView)result).setAlpha(100);
			}else {
				((ImageView)result).setAlpha(255);
			}
		
		return result;
	}

}
