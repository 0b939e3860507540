/*
 * Binds a list of News items into rows of a review-news list, each showing a title, a thumbnail, a
 * description, a date and a comment-count label. getView inflates a row only once and caches its
 * child views in a ViewHolder stored as the view tag. On every bind it fills the text, loads the
 * icon through ImageManager2, applies day or night colors and starts a content preload task for
 * that item. Tapping the comment label opens CommentNewsActivity for the item when the network
 * check passes. refrensh appends to the backing list, refrenshRead swaps in a new list, and both
 * notify the attached list.
 */
package com.telnevan.newsclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.PreloadNewsContentTask;
import com.telnevan.newsclient.imgscache.ImageManager2;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.ui.CommentNewsActivity;
import com.telnevan.newsclient.util.DateUtil;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.StringUtil;
import com.telnevan.newsclient.util.WindowWH;

import java.util.List;

public class ReviewNewsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing list; refrensh adds to this same list object, so a list handed in by the caller
	 * grows along with it.
	 */
	private List<News> reviewNews;
	private LayoutInflater mInflater;
	ViewHolder holder;
	private ViewGroup.LayoutParams para;

	private static class ViewHolder {
		TextView titleTextView;
		ImageView iconImageView;
		TextView descTextView;
		TextView dateTextView;
		TextView commTextView;
		ImageView commImageView;
		ImageView dividerImageView;

	}

	/**
	 * Leaves the list null, so getCount reports 0 rows and getItem returns null.
	 */
	public ReviewNewsAdapter(Context context) {
		this.context = context;
	}

	public ReviewNewsAdapter(Context context, List<News> reviewNews) {
		this.context = context;
		this.reviewNews = reviewNews;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return reviewNews == null ? 0 : reviewNews.size();
	}

	@Override
	public Object getItem(int i) {
		return reviewNews == null ? null : reviewNews.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Requires a non-null list and an index below getCount.
		return reviewNews.get(i).getId();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Only a fresh row is inflated and sized; a recycled row already carries its ViewHolder in
		// its tag.
		if (contentView == null) {
			holder = new ViewHolder();

			contentView = mInflater.inflate(R.layout.main_review_item, null);

			holder.titleTextView = (TextView) contentView
					.findViewById(R.id.review_news_title);
			holder.iconImageView = (ImageView) contentView
					.findViewById(R.id.review_img);

			// Sizes the thumbnail in a 4:3 box from the window width using integer division, e.g.
			// a 720-wide window gives 230 by 172.
			para = holder.iconImageView.getLayoutParams();
			para.width = WindowWH.getWindowWidth(context) * 16 / 50;
			para.height = WindowWH.getWindowWidth(context) * 12 / 50;

			// On windows 480 high or less the box switches to 3/10 and 6/25 of the width, e.g. 320
			// wide gives 96 by 76.
			if (WindowWH.getWindowHeight(context) <= 480) {
				para.width = WindowWH.getWindowWidth(context) * 3 / 10;
				para.height = WindowWH.getWindowWidth(context) * 6 / 25;
			}
			holder.iconImageView.setLayoutParams(para);

			holder.descTextView = (TextView) contentView
					.findViewById(R.id.review_desc);
			holder.dateTextView = (TextView) contentView
					.findViewById(R.id.review_date);
			holder.commImageView = (ImageView) contentView
					.findViewById(R.id.review_commImg);
			holder.commTextView = (TextView) contentView
					.findViewById(R.id.review_comments);
			holder.dividerImageView = (ImageView) contentView
					.findViewById(R.id.imagedivider);

			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		final News news = reviewNews.get(position);

		// The title passes through ToDBC first and then stringFilter before display.
		holder.titleTextView.setText(StringUtil.stringFilter(StringUtil
				.ToDBC(news.getTitle())));

		// default_news is passed as the fallback drawable for the icon slot.
		ImageManager2.from(context).displayImage(holder.iconImageView,
				news.getIcon(), R.drawable.default_news);

		if (NewsApplication.IsNight()) {
			holder.iconImageView.setAlpha(100);
		}

		holder.descTextView.setText(String.valueOf(news.getDesc()));
		holder.dateTextView.setText(DateUtil.parseDate(news.getPostdate()));
		// The label shows the review count inside brackets, e.g. a count of 5 gives " 评论 [5]".
		holder.commTextView.setText(" 评论 [" + String.valueOf(news.getReviewcount())
				+ "]");

		// A new listener is attached on each bind so that it captures the news item of the current
		// position, not the item the recycled row held before.
		holder.commTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DeviceInfoUtils.checkNet()) {
					Toast.makeText(context,
							R.string.net_err_desc, Toast.LENGTH_SHORT).show();
				} else {
					Intent commentIntent = new Intent();
					commentIntent.setClass(context,
							CommentNewsActivity.class);
					// The id is sent as a String, and "readComment" is set to "1" alongside the
					// title.
					commentIntent.putExtra("newsid", String.valueOf(news.getId()));
					commentIntent.putExtra("newstitle", news.getTitle());
					commentIntent.putExtra("readComment", "1");
					context.startActivity(commentIntent);
				}
			}
		});

		// Both branches set every color, the icon alpha, the comment image and the divider, since
		// a recycled row may still carry the other theme's values.
		if (NewsApplication.IsNight()) {
			// Items whose read flag equals IS_READ get the read title color, so visited items look
			// different.
			if (news.getIsRead() == NewsApplication.IS_READ) {
				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.night_listview_title_color_read));
			} else {
				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.night_listview_title_color));
			}

			holder.descTextView.setTextColor(context.getResources().getColor(
					R.color.night_listview_desc_color));
			holder.dateTextView.setTextColor(context.getResources().getColor(
					R.color.night_listview_desc_color));
			holder.commTextView.setTextColor(context.getResources().getColor(
					R.color.night_listview_desc_color));
			holder.iconImageView.setAlpha(100);
			holder.commImageView.setImageResource(R.drawable.img_comm_night);

			holder.dividerImageView
					.setBackgroundResource(R.drawable.list_divider_line_night);
		} else {
			if (news.getIsRead() == NewsApplication.IS_READ) {
				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.listview_title_color_read));
			} else {
				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.listview_title_color));
			}

			holder.descTextView.setTextColor(context.getResources().getColor(
					R.color.listview_desc_color));
			holder.dateTextView.setTextColor(context.getResources().getColor(
					R.color.listview_desc_color));
			holder.commTextView.setTextColor(context.getResources().getColor(
					R.color.listview_desc_color));
			holder.iconImageView.setAlpha(255);
			holder.commImageView.setImageResource(R.drawable.img_comm);

			holder.dividerImageView
					.setBackgroundResource(R.drawable.list_divider_line);
		}

		// Runs on every bind, so scrolling a row off screen and back starts another preload for
		// the same id.
		new PreloadNewsContentTask().execute(news.getId());
		return contentView;
	}

	/**
	 * Appends to the current list, so the list must already be non-null.
	 */
	public void refrensh(List<News> newStatus) {
		reviewNews.addAll(newStatus);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference rather than copying the items.
	 */
	public void refrenshRead(List<News> newsRead) {
		this.reviewNews = newsRead;
		notifyDataSetChanged();
	}
}
