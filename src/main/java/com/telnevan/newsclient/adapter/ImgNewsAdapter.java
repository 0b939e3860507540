/*
 * Binds a list of picture-news items to list rows. Every fourth row (positions 0, 4, 8, …) shows
 * one wide image and the other rows show up to three small images. getView inflates and sizes a
 * row only when no recycled view is given, and keeps the row's views in a ViewHolder stored in the
 * view's tag. On each bind it resets the images to the default picture before loading URLs through
 * ImageManager2, then applies day or night colours and starts a preload task for that item's
 * content. refrensh appends to the held list and refrenshRead replaces it; both then trigger a
 * redraw.
 */
package com.telnevan.newsclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.PreloadNewsContentTask;
import com.telnevan.newsclient.imgscache.ImageManager2;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.util.DateUtil;
import com.telnevan.newsclient.util.StringUtil;
import com.telnevan.newsclient.util.WindowWH;

import java.util.List;

public class ImgNewsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<News> imgNews;
	/**
	 * Reassigned on every getView call to the holder of the row being bound, and only meaningful
	 * for the rest of that call.
	 */
	ViewHolder holder;
	/**
	 * Each inflation reads a fresh params object from the new row and stores it here, so these
	 * fields only ever hold the most recently inflated row's params.
	 */
	private ViewGroup.LayoutParams parasmall;
	private ViewGroup.LayoutParams parabig;

	public ImgNewsAdapter(Context c) {
		context = c;
	}

	@SuppressWarnings("static-access")
	public ImgNewsAdapter(Context c, List<News> imgnews) {
		context = c;
		imgNews = imgnews;
		mInflater = mInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until a list is supplied.
		return imgNews == null ? 0 : imgNews.size();
	}

	@Override
	public Object getItem(int position) {
		return imgNews == null ? null : imgNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return imgNews.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizing happens only when a row is inflated; a recycled row keeps the sizes it got then
		// and only has its holder read back from the tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_atlas_item, null);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.img_news_title);
			holder.imgBigView = (ImageView) convertView
					.findViewById(R.id.img_news_bimg);
			/* 大图 属性 */
			parabig = holder.imgBigView.getLayoutParams();
			// The big image spans the full window width and a quarter of the window height, e.g.
			// 1080×1920 gives 1080×480.
			parabig.width = WindowWH.getWindowWidth(context);
			parabig.height = WindowWH.getWindowHeight(context) / 4;
			holder.imgBigView.setLayoutParams(parabig);

			holder.imgSmallLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.img_news_small);

			holder.imgSmall_1View = (ImageView) convertView
					.findViewById(R.id.img_news_simg1);
			holder.imgSmall_2View = (ImageView) convertView
					.findViewById(R.id.img_news_simg2);
			holder.imgSmall_3View = (ImageView) convertView
					.findViewById(R.id.img_news_simg3);
			/* 小图 属性 */
			parasmall = holder.imgSmall_1View.getLayoutParams();
			// For a 1080-wide window this gives 1080*8/25 = 345 by 1080*4/20 = 216, with integer
			// division dropping the fractions.
			parasmall.width = WindowWH.getWindowWidth(context) * 8 / 25;
			parasmall.height = WindowWH.getWindowWidth(context) * 4 / 20;
			// Short windows switch to a taller ratio, e.g. width 320 gives 320*3/10 = 96 by
			// 320*6/25 = 76.
			if (WindowWH.getWindowHeight(context) <= 480) {
				parasmall.width = WindowWH.getWindowWidth(context) * 3 / 10;
				parasmall.height = WindowWH.getWindowWidth(context) * 6 / 25;
			}
			// All three small views are given the same params object, so they always share one
			// size.
			holder.imgSmall_1View.setLayoutParams(parasmall);
			holder.imgSmall_2View.setLayoutParams(parasmall);
			holder.imgSmall_3View.setLayoutParams(parasmall);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.date);
			holder.imgNumView = (TextView) convertView
					.findViewById(R.id.imgs_imgNum);
			holder.commTextView = (TextView) convertView
					.findViewById(R.id.imgs_comments);
			holder.dividerImageView = (ImageView) convertView
					.findViewById(R.id.imagedivider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News imgnews = imgNews.get(position);
		/* 每四项显示一张大图，其余显示三张小图 */
		if (position % 4 == 0) {
			holder.imgSmallLinearLayout.setVisibility(View.GONE);
			holder.imgBigView.setVisibility(View.VISIBLE);
			// 先显示默认图, 复用的行不留上一条的图
			ImageManager2.from(context).displayImage(holder.imgBigView, null, R.drawable.default_news);
			// A source of 10 or fewer characters is treated as no image, and the default picture
			// set above stays.
			if (imgnews.getBigimgsrc() != null
					&& imgnews.getBigimgsrc().length() > 10) {
				ImageManager2.from(context).displayImage(holder.imgBigView,
						imgnews.getBigimgsrc(), R.drawable.default_news);
					if (NewsApplication.IsNight()) {
						holder.imgBigView.setAlpha(100);
					}
			}
		} else {
			holder.imgBigView.setVisibility(View.GONE);
			holder.imgSmallLinearLayout.setVisibility(View.VISIBLE);
			// 先显示默认图, 不足三张或没有小图时复用的行不留上一条的图
			ImageManager2.from(context).displayImage(holder.imgSmall_1View, null, R.drawable.default_news);
			ImageManager2.from(context).displayImage(holder.imgSmall_2View, null, R.drawable.default_news);
			ImageManager2.from(context).displayImage(holder.imgSmall_3View, null, R.drawable.default_news);
			if (imgnews.getSmallimgsrc() != null
					&& imgnews.getSmallimgsrc().length() > 10) {

				// Sources are joined by "|", so "a|b" yields two URLs and fills only the first two
				// views, leaving the third on the default picture.
				String[] smallImgUrls = imgnews.getSmallimgsrc().split("\\|");

				if (smallImgUrls.length > 0)
					ImageManager2.from(context).displayImage(
							holder.imgSmall_1View, smallImgUrls[0],
							R.drawable.default_news);
				if (smallImgUrls.length > 1)
					ImageManager2.from(context).displayImage(
							holder.imgSmall_2View, smallImgUrls[1],
							R.drawable.default_news);
				if (smallImgUrls.length > 2)
					ImageManager2.from(context).displayImage(
							holder.imgSmall_3View, smallImgUrls[2],
							R.drawable.default_news);

				if (NewsApplication.IsNight()) {
					holder.imgSmall_1View.setAlpha(100);
					holder.imgSmall_2View.setAlpha(100);
					holder.imgSmall_3View.setAlpha(100);
				}

			}
		}

		holder.titleTextView.setText(StringUtil.stringFilter(StringUtil
				.ToDBC(imgnews.getTitle())));
		holder.dateTextView.setText(new StringBuilder()
				.append(imgnews.getEditor()).append(" | ")
				.append(DateUtil.getShortTime(imgnews.getPostdate())).toString());
		holder.commTextView.setText(String.valueOf(imgnews.getReviewcount()));
		holder.imgNumView.setText(String.valueOf(imgnews.getImgcount()));

		// Both branches set every colour, icon, alpha and divider, so a recycled row never keeps
		// the look of the other mode.
		if (NewsApplication.IsNight()) {
			if (imgnews.getIsRead() == NewsApplication.IS_READ) {

				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.night_listview_title_color_read));

			} else {
				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.night_listview_title_color));
			}
			holder.dateTextView.setTextColor(context.getResources().getColor(
					R.color.night_listview_desc_color));
			holder.commTextView.setTextColor(context.getResources().getColor(
					R.color.night_listview_desc_color));
			holder.commTextView.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					context.getResources().getDrawable(R.drawable.img_comm_night),
					null);
			holder.imgNumView.setTextColor(context.getResources().getColor(
					R.color.night_listview_desc_color));

			holder.imgNumView.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					context.getResources().getDrawable(R.drawable.img_num_night),
					null);

			holder.imgBigView.setAlpha(100);
			holder.imgSmall_1View.setAlpha(100);
			holder.imgSmall_2View.setAlpha(100);
			holder.imgSmall_3View.setAlpha(100);

			holder.dividerImageView
					.setBackgroundResource(R.drawable.list_divider_line_night);
		} else {
			if (imgnews.getIsRead() == NewsApplication.IS_READ) {

				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.listview_title_color_read));

			} else {
				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.listview_title_color));
			}
			holder.dateTextView.setTextColor(context.getResources().getColor(
					R.color.listview_desc_color));
			holder.commTextView.setTextColor(context.getResources().getColor(
					R.color.listview_desc_color));

			holder.commTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					null, context.getResources()
							.getDrawable(R.drawable.img_comm), null);

			holder.imgNumView.setTextColor(context.getResources().getColor(
					R.color.listview_desc_color));
			holder.imgNumView.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					context.getResources().getDrawable(R.drawable.img_num),
					null);

			// Full opacity restores images that were dimmed to 100 while the row was shown in
			// night mode.
			holder.imgBigView.setAlpha(255);
			holder.imgSmall_1View.setAlpha(255);
			holder.imgSmall_2View.setAlpha(255);
			holder.imgSmall_3View.setAlpha(255);

			holder.dividerImageView
					.setBackgroundResource(R.drawable.list_divider_line);
		}

		/* 预加载新闻内容 */
		PreloadNewsContentTask task = new PreloadNewsContentTask();
		// A new task is started every time a row is bound, including when a recycled row is bound
		// again during scrolling.
		task.execute(imgnews.getId());

		return convertView;
	}

	/* 追加数据并刷新 */
	public void refrensh(List<News> news) {
		// Appends into the list object the adapter holds, which is the caller's own list from the
		// constructor or from refrenshRead; a null list is not handled here.
		this.imgNews.addAll(news);
		notifyDataSetChanged();
	}

	/* 替换数据并刷新 */
	public void refrenshRead(List<News> news) {
		// Swaps the reference, so later refrensh calls append to this new list rather than the old
		// one.
		this.imgNews = news;
		notifyDataSetChanged();

	}

	private static class ViewHolder {
		TextView titleTextView;
		ImageView imgBigView;
		LinearLayout imgSmallLinearLayout;

		ImageView imgSmall_1View;
		ImageView imgSmall_2View;
		ImageView imgSmall_3View;

		TextView dateTextView;
		TextView imgNumView;

		TextView commTextView;
		ImageView dividerImageView;

	}

}
