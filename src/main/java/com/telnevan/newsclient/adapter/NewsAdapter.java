/*
 * Binds a list of news items to text-and-thumbnail rows. Each row shows title, editor and time,
 * comment count, and a thumbnail unless no-picture reading is on. getView inflates and sizes a row
 * only when no recycled view is given and keeps its views in a ViewHolder stored in the tag. Each
 * bind then loads the icon through ImageManager2, picks title colours from night mode, read state
 * and the stress flag, and wires the comment count to open the comment screen. It also starts a
 * preload task for that item. refrensh appends to the held list and refrenshRead replaces it.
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

public class NewsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<News> news;
	private ViewGroup.LayoutParams para;
	ViewHolder holder;

	public NewsAdapter(Context c, List<News> news) {
		context = c;
		this.news = news;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown until a list is supplied.
		return news == null ? 0 : news.size();
	}

	@Override
	public Object getItem(int position) {
		return news == null ? null : news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return news.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent with attachToRoot false lets the row's layout params
			// come from the parent type without adding the view to it.
			convertView = mInflater.inflate(R.layout.news_item_template,
					parent, false);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.title);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.date);

			holder.commTextView = (TextView) convertView
					.findViewById(R.id.comments);
			holder.newsImageView = (ImageView) convertView
					.findViewById(R.id.news_images);
			// Visibility and size are fixed only when a row is inflated; later binds still check
			// the no-picture flag before touching the image.
			if (NewsApplication.IsReadNoPic()) {

				holder.newsImageView.setVisibility(View.GONE);

			} else {
				holder.newsImageView.setVisibility(View.VISIBLE);
				/* 获取加载的image view 的属性 */
				para = holder.newsImageView.getLayoutParams();
				// For a 1080-wide window the thumbnail is 1080*12/50 = 259 wide by 1080*9/50 = 194
				// high, with integer division.
				para.height = WindowWH.getWindowWidth(context) * 9 / 50;
				para.width = WindowWH.getWindowWidth(context) * 12 / 50;
				// Short windows use larger ratios, e.g. width 320 gives 320*13/50 = 83 wide by
				// 320*11/50 = 70 high.
				if (WindowWH.getWindowHeight(context) <= 480) {
					para.height = WindowWH.getWindowWidth(context) * 11 / 50;
					para.width = WindowWH.getWindowWidth(context) * 13 / 50;
				}

				holder.newsImageView.setLayoutParams(para);// 使设置好的布局参数应用到
															// ImageView 上
			}

			holder.dividerImageView = (ImageView) convertView
					.findViewById(R.id.imagedivider);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final News tempnews = news.get(position);

		if (tempnews != null) {
			if (!NewsApplication.IsReadNoPic()) {

				if (!StringUtil.isEmpty(tempnews.getIcon())) {
					// An icon with "img" after its first character is used as a full URL. Any
					// other icon is appended to a fixed base with "big_" in front and every "png"
					// changed to "jpg", so "a.png" becomes "big_a.jpg".
					if (tempnews.getIcon().indexOf("img") > 0) {

						ImageManager2.from(context).displayImage(
								holder.newsImageView, tempnews.getIcon(),
								R.drawable.default_news);

					} else {
						ImageManager2.from(context).displayImage(
								holder.newsImageView,
								"http://news.portal.example/img/Icon/big_"
										+ tempnews.getIcon().replace("png",
												"jpg"), R.drawable.default_news);
					}

				} else {
					// Without an icon the default picture is set directly, so a recycled row drops
					// the previous item's thumbnail.
					holder.newsImageView.setImageResource(R.drawable.default_news);
				}

				if(NewsApplication.IsNight()){
					holder.newsImageView.setAlpha(100);
				}
			}

			holder.titleTextView.setText(StringUtil.stringFilter(StringUtil
					.ToDBC(tempnews.getTitle())));
			holder.dateTextView.setText(new StringBuilder()
					.append(tempnews.getEditor()).append(" | ")
					.append(DateUtil.getShortTime(tempnews.getPostdate()))
					.toString());
			holder.commTextView.setText(String.valueOf(tempnews.getReviewcount()));
		
			// A new listener replaces the old one on each bind, so a recycled row opens comments
			// for the item now shown.
			holder.commTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// When the network check fails, only a toast is shown and no screen is opened.
					if (!DeviceInfoUtils.checkNet()) {
						Toast.makeText(context, R.string.net_err_desc,
								Toast.LENGTH_SHORT).show();
					} else {

						Intent commentIntent = new Intent();
						commentIntent.setClass(context,
								CommentNewsActivity.class);
						// The id is passed as a string, and readComment is always "1" from this
						// adapter.
						commentIntent.putExtra("newsid",
								String.valueOf(tempnews.getId()));
						commentIntent.putExtra("newstitle", tempnews.getTitle()); // 标题
						commentIntent.putExtra("readComment","1"); //评论		
						context.startActivity(commentIntent);
					}

				}
			});
			
			if (NewsApplication.IsNight()) {
				if (tempnews.getIsRead() == NewsApplication.IS_READ) {

					// Any stress value other than "0", including null, shows the title in red
					// whatever its read state; red_deep1 is used at night and red_deep2 by day.
					if(!"0".equals(tempnews.getStress())){
						holder.titleTextView.setTextColor(context.getResources()
								.getColor(R.color.red_deep1));
					}else{
					
					holder.titleTextView
							.setTextColor(context.getResources().getColor(
									R.color.night_listview_title_color_read));
					}
				} else {
					
					if(!"0".equals(tempnews.getStress())){
						holder.titleTextView.setTextColor(context.getResources()
								.getColor(R.color.red_deep1));
					}else{
					holder.titleTextView
							.setTextColor(context.getResources().getColor(
									R.color.night_listview_title_color));
					}
				}
				holder.dateTextView.setTextColor(context.getResources().getColor(
						R.color.night_listview_desc_color));
				holder.commTextView.setTextColor(context.getResources().getColor(
						R.color.night_listview_desc_color));

				holder.commTextView
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								context.getResources().getDrawable(
										R.drawable.comment_icon_night), null);
				
				// The image alpha is touched only when pictures are shown, matching the view being
				// hidden in no-picture mode.
				if (!NewsApplication.IsReadNoPic()) {
					holder.newsImageView
					.setAlpha(100);
				}
				

				holder.dividerImageView
						.setBackgroundResource(R.drawable.list_divider_line_night);
			} else {
				if (tempnews.getIsRead() == NewsApplication.IS_READ) {

					if(!"0".equals(tempnews.getStress())){
						holder.titleTextView.setTextColor(context.getResources()
								.getColor(R.color.red_deep2));
					}else{
					
					holder.titleTextView
							.setTextColor(context.getResources().getColor(
									R.color.listview_title_color_read));
					}
				} else {

					if(!"0".equals(tempnews.getStress())){
						holder.titleTextView.setTextColor(context.getResources()
								.getColor(R.color.red_deep2));
					}else{
					holder.titleTextView
							.setTextColor(context.getResources().getColor(
									R.color.listview_title_color));
					}
				}
				holder.dateTextView.setTextColor(context.getResources().getColor(
						R.color.listview_desc_color));
				holder.commTextView
						.setTextColor(context.getResources().getColor(
								R.color.listview_desc_color));

				holder.commTextView.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						context.getResources().getDrawable(R.drawable.comment_icon),
						null);

				if (!NewsApplication.IsReadNoPic()) {
					holder.newsImageView
						.setAlpha(255);
				}
				
				holder.dividerImageView
						.setBackgroundResource(R.drawable.list_divider_line);
			}

			/* 预加载新闻内容 */
			PreloadNewsContentTask task = new PreloadNewsContentTask();
			// A preload task starts on every bind, including when a recycled row is bound again
			// during scrolling.
			task.execute(tempnews.getId());
		} else {
			// For a null item the row is returned without updating its views, so it keeps whatever
			// content it last showed.
			Toast.makeText(context, "请下拉刷新……", Toast.LENGTH_SHORT).show();
		}

		return convertView;
	}

	/* 追加数据并刷新 */
	public void refrensh(List<News> news) {
		// Appends into the list object the adapter holds, which is the caller's own list, so the
		// caller sees the new items too.
		this.news.addAll(news);
		notifyDataSetChanged();
	}

	/* 替换数据并刷新 */
	public void refrenshRead(List<News> news) {
		this.news = news;
		notifyDataSetChanged();

	}

	private static class ViewHolder {
		TextView titleTextView;// 新闻标题
		TextView dateTextView;// 发布日期
		TextView commTextView;// 评论数
		ImageView newsImageView;// 新闻图片
		ImageView dividerImageView;// 分割线
	}
}
