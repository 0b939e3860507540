/*
 * Binds search results into rows with a filtered title, a formatted post date and a divider, all
 * styled for the day or night setting. getView reuses the ViewHolder cached in a row's tag and
 * inflates a new row only when none is passed in.
 */
package com.telnevan.newsclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.util.DateUtil;
import com.telnevan.newsclient.util.StringUtil;

import java.util.List;

public class SearchNewsAdapter extends BaseAdapter {

	private Context context;
	private List<News> news;
	private LayoutInflater mInflater;
	ViewHolder holder;

	private static class ViewHolder {
		TextView titleTextView;
		TextView dateTextView;
		ImageView dividerImageView;

	}

	public SearchNewsAdapter(Context context, List<News> news) {
		this.context = context;
		this.news = news;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return news == null ? 0 : news.size();
	}

	@Override
	public Object getItem(int i) {
		return news == null ? null : news.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Requires a non-null list and an in-range index, unlike getCount and getItem.
		return news.get(i).getId();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		if (contentView == null) {
			holder = new ViewHolder();
			// Inflating against parent with attach set to false gives the row layout params from
			// the list without adding it to the list.
			contentView = mInflater.inflate(R.layout.news_search_item, parent,
					false);
			holder.titleTextView = (TextView) contentView
					.findViewById(R.id.title);
			holder.dateTextView = (TextView) contentView
					.findViewById(R.id.date);
			holder.dividerImageView = (ImageView) contentView
					.findViewById(R.id.imagedivider);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		News tempnews = news.get(position);
		// A null entry skips binding and shows a pull-to-refresh toast instead, so a recycled row
		// keeps whatever text it showed last.
		if (tempnews != null) {

			holder.titleTextView.setText(StringUtil.stringFilter(StringUtil
					.ToDBC(tempnews.getTitle())));
			holder.dateTextView.setText(DateUtil
					.parseDate(tempnews.getPostdate()));

			// Each branch sets the title, date and divider styling, so a recycled row never keeps
			// the other theme's colors.
			if (NewsApplication.IsNight()) {
				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.night_listview_title_color));

				holder.dateTextView.setTextColor(context.getResources()
						.getColor(R.color.night_listview_desc_color));
				holder.dividerImageView
						.setBackgroundResource(R.drawable.list_divider_line_night);
			} else {
				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.listview_title_color));

				holder.dateTextView.setTextColor(context.getResources()
						.getColor(R.color.listview_desc_color));

				holder.dividerImageView
						.setBackgroundResource(R.drawable.list_divider_line);
			}

		} else {
			Toast.makeText(context, "请下拉刷新……", Toast.LENGTH_SHORT).show();
		}

		return contentView;
	}
}
