/*
 * Backs a list of column-order entries, one row per entry with a title, a checkbox and a divider.
 * The constructor fills a static SparseArray that maps each list position to whether that entry's
 * offline flag is 0. getView reads that array to set each checkbox, so the array must be built
 * before any row is drawn. Because the array is static, creating another adapter replaces the
 * selection state that every caller sees through getIsSelected and setIsSelected. Rows reuse
 * inflated views through a ViewHolder kept in the view's tag, and their colors follow the
 * application's night-mode flag.
 */
package com.telnevan.newsclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.ColumnOrder;
import com.telnevan.newsclient.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ColumnOrderAdapter extends BaseAdapter {
	private Context context;
	private List<ColumnOrder> columnOrders;
	private LayoutInflater mInflater;
	/**
	 * Shared across getView calls and reassigned on every call, so it only refers to the row
	 * currently being bound.
	 */
	ViewHolder holder;

	public static void setIsSelected(SparseArray<Boolean> isSelected) {
		ColumnOrderAdapter.isSelected = isSelected;
	}

	public static SparseArray<Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Keyed by list position rather than column id, so its entries line up with columnOrders only
	 * while the list keeps its order.
	 */
	private static SparseArray<Boolean> isSelected;

	public ColumnOrderAdapter(Context context, ArrayList<ColumnOrder> channels) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.columnOrders = channels;
		// Replaces the static array, which resets any selection state left by an earlier adapter
		// instance.
		isSelected = new SparseArray<Boolean>();
		initData();
	}

	private void initData() {
		if (columnOrders != null) {
			for (int i = 0; i < columnOrders.size(); i++) {
				// An offline flag of 0 gives true (checked); for example, flags 0, 1, 0 fill the
				// array with true, false, true at positions 0 to 2.
				getIsSelected().put(i,
						columnOrders.get(i).getColumnOrderIsOffline() == 0 ? true
								: false);
			}
		}
	}

	@Override
	public int getCount() {
		// Get number of columns in the list
		return columnOrders == null ? 0 : columnOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return columnOrders == null ? null : columnOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the entry's own column id instead of its position.
		return columnOrders.get(position).getColumnOrderId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuse convertView if possible
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflate the layout
			convertView = mInflater.inflate(R.layout.channel_item, parent,
					false);

			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.tv_channel);
			holder.channelCheckBox = (CheckBox) convertView
					.findViewById(R.id.cbox_channel);

			holder.dividerImageView = (ImageView) convertView
					.findViewById(R.id.imagedivider);

			// Storing the holder in the tag lets a recycled view skip the findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ColumnOrder tempchannel = columnOrders.get(position);
		if (tempchannel != null) {

			holder.titleTextView.setText(StringUtil.stringFilter(StringUtil
					.ToDBC(tempchannel.getColumnOrderTitle())));

			if (NewsApplication.IsNight()) {

				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.night_listview_title_color));
				holder.channelCheckBox.setTextColor(context.getResources()
						.getColor(R.color.night_listview_desc_color));

				holder.dividerImageView
						.setBackgroundResource(R.drawable.list_divider_line_night);
			} else {

				holder.titleTextView.setTextColor(context.getResources()
						.getColor(R.color.listview_title_color));
				holder.channelCheckBox.setTextColor(context.getResources()
						.getColor(R.color.listview_desc_color));

				holder.dividerImageView
						.setBackgroundResource(R.drawable.list_divider_line);
			}

		} else {
			// Reached only for a null entry; the recycled holder then keeps its previous title and
			// colors.
			Toast.makeText(context, "\u8bf7\u4e0b\u62c9\u5237\u65b0\u2026\u2026", Toast.LENGTH_SHORT).show();
		}

		// The checked state comes from the static array, not from the entry, so toggles saved
		// there survive view recycling.
		holder.channelCheckBox
				.setChecked(ColumnOrderAdapter.getIsSelected().get(position));

		return convertView;
	}

	private static class ViewHolder {
		TextView titleTextView;
		CheckBox channelCheckBox;
		ImageView dividerImageView;
	}

	
}
