/*
 * Adapter for a list of collected (saved) news items that builds each row and runs the row's
 * actions. getView inflates or recycles a row, caches its views in a ViewHolder tag, and then
 * fills them from the News at that position, with picture size, picture visibility and colours
 * chosen from the no-picture and night settings. Tapping the comment count opens
 * CommentNewsActivity. Tapping delete shows a confirmation dialog. Confirming runs
 * cleanCollectNewsListTask off the main thread, which clears the item's collected flag locally and
 * queues a sync record in most branches. The task then shows a toast and sends message 1 to the
 * caller's Handler so the list can reload.
 */
package com.telnevan.newsclient.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.imgscache.ImageManager2;
import com.telnevan.newsclient.logic.CollectNewsHelper;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.ui.CommentNewsActivity;
import com.telnevan.newsclient.util.DateUtil;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.StringUtil;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.util.WindowWH;

import java.util.List;

public class CollectNewsAdapter extends BaseAdapter{
	/**
	 * Holds the toast text from the last delete attempt; onPostExecute overwrites it each time.
	 */
	private String delCollectResult = "";
	
    /**
     * The caller's list is kept as given, not copied, so refrensh appends into the caller's own
     * list.
     */
    private List<News> news;
    
    private NewsHelper newsHelper;
    
    private Context context;
    private LayoutInflater mInflater;
    ViewHolder holder;
    /**
     * Receives empty message 1 after every delete attempt, whether or not it succeeded.
     */
    private Handler refreshNews;
    /**
     * Shared across rows and reassigned on each inflate; it points at the current image view's own
     * LayoutParams.
     */
    private ViewGroup.LayoutParams para;
    
    public CollectNewsAdapter(Context context, List<News> collectNews, Handler refreshNews) {
        this.context = context;
        this.news = collectNews;
        this.refreshNews = refreshNews;
        this.mInflater = LayoutInflater.from(context);
        newsHelper = new NewsHelper(context);
    }
    
    public int getCount() {
        // Get number of news in the list
        return news == null ? 0 : news.size();
    }
    
    public Object getItem(int position) {
        return news == null ? null : news.get(position);
    }
    
    /**
     * Returns the News id rather than the position.
     */
    public long getItemId(int position) {
        return news.get(position).getId();
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Replaced by the tagged holder when a row is recycled, so this new instance is used only
        // for fresh rows.
        holder = new ViewHolder();
        
        // Reuse convertView if possible
        if (convertView == null) 
        {
            // Inflate the layout
            convertView = mInflater.inflate(R.layout.my_news_collect_item, null);
            
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.date);
            holder.commTextView = (TextView) convertView.findViewById(R.id.comments);
            holder.delTextView=(TextView)convertView.findViewById(R.id.del_collect_news);;
            
            holder.newsImageView = (ImageView) convertView.findViewById(R.id.news_images);

            // The no-picture setting is read here only when a row is inflated, so a recycled row
            // keeps the image visibility it got at inflate time.
            if(NewsApplication.IsReadNoPic())
            {
            	holder.newsImageView.setVisibility(View.GONE);
            }
			else
			{
				holder.newsImageView.setVisibility(View.VISIBLE);
				para= holder.newsImageView.getLayoutParams();
        	   
        	   		// The size scales with window width using integer division; for a 480-wide
        	   		// window, height is 4320/50 = 86 and width is 5760/50 = 115.
        	   		para.height = WindowWH.getWindowWidth(context) * 9 / 50;
            	   	para.width  = WindowWH.getWindowWidth(context) * 12 / 50;
            	  
            	    // Short screens get a larger ratio; with width 480 the height becomes
            	    // 10080/100 = 100 and the width becomes 6240/50 = 124.
            	    if ( WindowWH.getWindowHeight(context) <= 480 )
            	    {
            	    	para.height = WindowWH.getWindowWidth(context) * 21 / 100;
            	    	para.width  = WindowWH.getWindowWidth(context) * 13 / 50;
            	    }	
            	    
                holder.newsImageView.setLayoutParams(para);
			}

            holder.dividerImageView = (ImageView) convertView.findViewById(R.id.imagedivider);

            // The tag lets later calls with this convertView skip findViewById.
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Declared final so the click listeners below capture this row's News.
        final News news = this.news.get(position);
        if (news != null) 
        {
        	if(!NewsApplication.IsReadNoPic())
        	{
	        	if(!StringUtil.isEmpty(news.getIcon()))
	        	{
	            	// An icon containing "img" after its first character is loaded as given. Any
	            	// other icon is joined to a fixed prefix as "big_" plus the name, with every
	            	// "png" replaced by "jpg", so "a.png" becomes "big_a.jpg".
	            	if(news.getIcon().indexOf("img") > 0)
	            		ImageManager2.from(context).displayImage(holder.newsImageView, news.getIcon(), R.drawable.default_news);
	            	else
	            		ImageManager2.from(context).displayImage(holder.newsImageView, "http://news.portal.example/img/Icon/big_" + news.getIcon().replace("png", "jpg"), R.drawable.default_news);
	            }	
	        	else
	        	{
	        		holder.newsImageView.setImageResource(R.drawable.default_news);
	        	}
	        	// Lowers the image alpha to 100 of 255 so the picture looks dimmer in night mode.
	        	if(NewsApplication.IsNight())
	    		{
	    			holder.newsImageView.setAlpha(100);
	    		}
        	}
            
            holder.titleTextView.setText(StringUtil.stringFilter(StringUtil.ToDBC(news.getTitle())));
            // Shows the editor and the short post time joined by " | ".
            holder.dateTextView.setText(news.getEditor() + " | " + DateUtil.getShortTime(news.getPostdate()));
            holder.commTextView.setText(String.valueOf(news.getReviewcount()));
            holder.commTextView.setOnClickListener(new View.OnClickListener() {							
				public void onClick(View v) 
				{	
					// Opening comments needs the network; without it only a toast is shown.
					if( !DeviceInfoUtils.checkNet() )
					{
						Toast.makeText(context, R.string.net_err_desc, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Intent commentIntent = new Intent();
						commentIntent.setClass(context, CommentNewsActivity.class);

						// The id and the "1" flag are sent as strings, so the receiving activity
						// must read them as strings.
						commentIntent.putExtra("newsid", String.valueOf(news.getId()));
						commentIntent.putExtra("newstitle", news.getTitle());
						commentIntent.putExtra("readComment", "1");
						context.startActivity(commentIntent);
					}
				}
			});
            holder.delTextView.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) 
				{
					cleanCollectNewsDialog(news);
				}
			});
           
            
      	  
			// Every colour and icon is set in both branches, so a row recycled across a mode
			// change is fully restyled.
			if(NewsApplication.IsNight())
			{
				// Read items get a separate title colour, compared against
				// NewsApplication.IS_READ.
				if( news.getIsRead() == NewsApplication.IS_READ )
          	     {
          		     holder.titleTextView.setTextColor(context.getResources().getColor(R.color.night_listview_title_color_read));
          	     }
				else
				{
          		     holder.titleTextView.setTextColor(context.getResources().getColor(R.color.night_listview_title_color));
				}
          	     
          	     holder.dateTextView.setTextColor(context.getResources().getColor(R.color.night_listview_desc_color));
          	     holder.commTextView.setTextColor(context.getResources().getColor(R.color.night_listview_desc_color));
          	     holder.commTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.comment_icon_night), null);
          	     holder.delTextView.setTextColor(context.getResources().getColor(R.color.night_listview_desc_color));
          	     holder.delTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.delete_icon_night), null, null, null);
      	   
          	     if(NewsApplication.IsReadNoPic())
            	{
            		holder.newsImageView.setAlpha(100);
            	}
          	     holder.dividerImageView.setBackgroundResource(R.drawable.list_divider_line_night);
			}
			else
			{
				if( news.getIsRead() == NewsApplication.IS_READ )
	      	      {
	      		     holder.titleTextView.setTextColor(context.getResources().getColor(R.color.listview_title_color_read));
	      	      }
				else
				{
	      		     holder.titleTextView.setTextColor(context.getResources().getColor(R.color.listview_title_color));
				}
	      	      
	      	      holder.dateTextView.setTextColor(context.getResources().getColor(R.color.listview_desc_color));
	      	      holder.commTextView.setTextColor(context.getResources().getColor(R.color.listview_desc_color));
	      	      holder.commTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.comment_icon), null);
	      	      holder.delTextView.setTextColor(context.getResources().getColor(R.color.listview_desc_color));
	      	      holder.delTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.delete_icon), null, null, null);
	      	      
	      	      if(NewsApplication.IsReadNoPic())
	      	      {
	      	    	  holder.newsImageView.setAlpha(255);
	      	      }
	      	      holder.dividerImageView.setBackgroundResource(R.drawable.list_divider_line);
			}
        }    
		return convertView;
    }
    
    /**
     * Builds a confirmation dialog; the positive button starts the delete task, and the negative
     * button only dismisses the dialog.
     */
    private void cleanCollectNewsDialog(final News cnews)
    {
    	Dialog dialog = null;
    	dialog = new AlertDialog.Builder(context).setTitle("\u5220\u9664\u6536\u85cf\u65b0\u95fb").setMessage("\u60a8\u786e\u8ba4\u5220\u9664\u5417\uff1f").setPositiveButton("\u786e \u8ba4", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				
				// A new task is needed for each confirmation because an AsyncTask can run only
				// once.
				new cleanCollectNewsListTask()
				.execute(cnews);
			}
		}).setNegativeButton("\u53d6 \u6d88", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		}).create();
		dialog.show();
    }

    class cleanCollectNewsListTask extends AsyncTask<Object, Void, String> 
    {
	   	@Override
		protected String doInBackground(Object... params)
		{
	   		// Expects exactly one parameter, the News to remove.
	   		News cnews = (News)params[0];
	   		String result = "";
	   		try
	   		{
	   			Users userstate = UserPreferences.getUserInfo(context);
			    if( DeviceInfoUtils.checkNet() ) 
			    {		
			    	// A missing user or a blank trimmed password is treated as not logged in; a
			    	// null password throws here and lands in the catch below.
			    	if(userstate == null || TextUtils.isEmpty(userstate.getUserPwd().toString().trim()))
			    	{
			    		// The local flag is cleared first, then a sync record is queued so the
			    		// removal can be sent later.
			    		newsHelper.UpdateIsCollect(cnews.getId(), NewsApplication.DEL_COLLECT, cnews);
			    		NewsApplication.synCollectDBHelper.Insert(context, String.valueOf(cnews.getId()), cnews.getTitle(), 0);
			    	}
			    	else
			    	{
			    	    // For a logged-in user the server is asked to cancel the collect; the
			    	    // local flag is cleared either way, and only the branch below queues a
			    	    // sync record.
			    	    if(!CollectNewsHelper.PostCancleCollectNews(context, String.valueOf(cnews.getId())).equals("\u5931\u8d25"))
				        {
				        	newsHelper.UpdateIsCollect(cnews.getId(), NewsApplication.DEL_COLLECT, cnews);
				        }
						else
						{
							newsHelper.UpdateIsCollect(cnews.getId(), NewsApplication.DEL_COLLECT, cnews);
							
							// Server call failed: queue the removal for a later sync
							NewsApplication.synCollectDBHelper.Insert(context, String.valueOf(cnews.getId()), cnews.getTitle(), 0);
						}
			    	}
		    		// Reached only without an exception; this fixed text is what the toast shows.
		    		result = "\u5df2\u5220\u9664\u6536\u85cf";
				}
				else
				{
					// Offline, both login branches do the same thing: clear locally and queue for
					// sync.
					if(userstate == null || TextUtils.isEmpty(userstate.getUserPwd().toString().trim()))
					{
							newsHelper.UpdateIsCollect(cnews.getId(), NewsApplication.DEL_COLLECT, cnews);
							NewsApplication.synCollectDBHelper.Insert(context, String.valueOf(cnews.getId()), cnews.getTitle(), 0);
					}
					else
					{
						newsHelper.UpdateIsCollect(cnews.getId(), NewsApplication.DEL_COLLECT, cnews);
						NewsApplication.synCollectDBHelper.Insert(context, String.valueOf(cnews.getId()), cnews.getTitle(), 0);
					}

					result = "\u5df2\u5220\u9664\u6536\u85cf";
				}
	   		}
	   		catch(Throwable ex)
	   		{
	   			// On any exception the result stays empty, and onPostExecute treats that as a
	   			// failed delete.
	   			ex.printStackTrace();
	   		}
	   				
			return result;
		}
	   
		@Override
	    protected void onPostExecute(String result)
		{
			// Runs on the main thread, so it can show the toast and post to the Handler.
			delCollectResult = result;
			if(delCollectResult.equals(""))
			{
				// An empty result is replaced with a fixed retry message before it is shown.
				delCollectResult = "\u8bf7\u91cd\u65b0\u5220\u9664";
				Toast.makeText(context, delCollectResult, Toast.LENGTH_SHORT).show();
				refreshNews.sendEmptyMessage(1); // 本地可能已改, 也刷新列表
			}
			else
			{
				Toast.makeText(context, delCollectResult, Toast.LENGTH_SHORT).show();
				refreshNews.sendEmptyMessage(1);
			}
		}
    }
    
    /**
     * Per-row view cache stored as the convertView tag.
     */
    private static class ViewHolder {
        TextView titleTextView;
        TextView dateTextView;
        TextView commTextView;
        TextView delTextView;
        ImageView newsImageView;
        ImageView dividerImageView;
    }
    
    /**
     * Appends to the current list, so items already present can appear twice.
     */
    public void refrensh(List<News> newStatus) {    
        news.addAll(newStatus);
        notifyDataSetChanged();
    }
    
    /**
     * Replaces the list reference rather than its contents, so later refrensh calls append to this
     * new list.
     */
    public void refrenshCollect(List<News> collectNews) {    
        news = collectNews;
        notifyDataSetChanged();
    }
    
    
}
