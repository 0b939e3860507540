/*
 * Persists small app settings and user data through SharedPreferences, mostly one preferences file
 * per setting whose file name equals its key. Each save method writes with commit(), so the value
 * is on disk when it returns. Each getter reads back the same file and key and returns a fixed
 * default when nothing was saved. Comment drafts are the exception: their file is named by the
 * news id, giving one file per news item. A save and its getter only see each other while their
 * file name and key strings stay identical.
 */
package com.telnevan.newsclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telnevan.newsclient.model.CommentNews;
import com.telnevan.newsclient.model.Users;

import java.util.Date;

public class UserPreferences {

	// 保存 user 信息
	public static void saveUserInfo(Context context, Users user) {
		SharedPreferences local_start = context.getSharedPreferences(
				"user_info", Context.MODE_APPEND);
		Editor editor_start = local_start.edit();
		editor_start.putString("user_name", user.getUserName());
		// The password is stored as its MD5 hash, so getUserInfo hands back the hash in userPwd,
		// never the text passed in here.
		editor_start.putString("user_pwd", MD5Util.getMD5String(user.getUserPwd()));
		editor_start.putString("user_icon", user.getUserIcon());
		editor_start.putString("user_flag", user.getQqSinaFlag());
		editor_start.putString("login_flag", user.getLoginflag());
		editor_start.commit();
	}

	// 获得 user 信息
	public static Users getUserInfo(Context context) {
		SharedPreferences local_start = context.getSharedPreferences(
				"user_info", Context.MODE_APPEND);
		Users user = new Users();
		// Each missing key reads as "", so before any save this returns a Users whose fields are
		// all empty strings rather than null.
		user.setUserName(local_start.getString("user_name", ""));
		user.setUserPwd(local_start.getString("user_pwd", ""));
		user.setUserIcon(local_start.getString("user_icon", ""));
		user.setQqSinaFlag(local_start.getString("user_flag", ""));
		user.setLoginflag(local_start.getString("login_flag", ""));
		return user;
	}

	/**
	 * Stores an int login marker in its own user_login file; getUserLogin reads it back.
	 */
	public static void saveUserLogin(Context context, int one) {
		SharedPreferences local_start = context.getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putInt("user_login", one);
		editor_start.commit();
	}

	public static int getUserLogin(Context context) {
		int number = -1;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			// -1 means no login state was ever saved.
			number = sharedPreferences.getInt("user_login", -1);
		}
		return number;
	}

	/** 保存启动页Logo Md5 */
	public static void saveStartLogo(Context context, String imageMd5) {
		SharedPreferences local_start = context.getSharedPreferences(
				"logo_md5", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putString("logo_md5", imageMd5);
		editor_start.commit();
	}

	/** 获取启动页Logo Md5 */
	public static String getStartLogo(Context context) {
		// Returns "" when no logo hash is stored, including after clearStartLogo.
		String image_md5 = "";
		SharedPreferences local_start = context.getSharedPreferences(
				"logo_md5", Context.MODE_PRIVATE);
		if (local_start != null)
			image_md5 = local_start.getString("logo_md5", "");

		return image_md5;
	}

	/** 清空启动页Logo Md5 */
	public static void clearStartLogo(Context context) {
		SharedPreferences local_start = context.getSharedPreferences(
				"logo_md5", Context.MODE_PRIVATE);
		// Clears the whole logo_md5 file, so getStartLogo returns "" afterwards.
		local_start.edit().clear().commit();
	}

	/** 保存关闭离线Flag */
	public static void saveCloseOffline(Context context, String close_offline) {
		SharedPreferences local_start = context.getSharedPreferences(
				"close_offline", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putString("close_offline", close_offline);
		editor_start.commit();
	}

	/** 获取关闭离线Flag */
	public static String getCloseOffline(Context context) {
		// Returns "" if never saved or after clearCloseOffline.
		String close_offline = "";
		SharedPreferences local_start = context.getSharedPreferences(
				"close_offline", Context.MODE_PRIVATE);
		if (local_start != null)
			close_offline = local_start.getString("close_offline", "");

		return close_offline;
	}

	/** 清空关闭离线Flag */
	public static void clearCloseOffline(Context context) {
		SharedPreferences local_start = context.getSharedPreferences(
				"close_offline", Context.MODE_PRIVATE);
		local_start.edit().clear().commit();
	}
	
	public static void saveCommentContent (Context context,  CommentNews commentNews) {
		// The file name is the comment's news id, so each news item keeps its own draft, and
		// saving again for the same id overwrites the previous draft.
		SharedPreferences local_start = context.getSharedPreferences(
				commentNews.getCommentNewsId(), Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putString("comm_content", commentNews.getCommentContent());
		editor_start.putString("comm_newsid", commentNews.getCommentNewsId());
		editor_start.commit();
	} 

	public static CommentNews getCommentContent (Context context, String newsid) {
		SharedPreferences local_start = context.getSharedPreferences(
				newsid, Context.MODE_PRIVATE);
		CommentNews commentNews = new CommentNews();
		// With no saved draft for newsid, both fields come back as "".
		commentNews.setCommentContent(local_start.getString("comm_content", ""));
		commentNews.setCommentNewsId(local_start.getString("comm_newsid", ""));
		return  commentNews;
	} 
	
	public static void  clearCommentContent (Context context, String newsid ) {
		SharedPreferences local_start = context.getSharedPreferences(
				newsid, Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		// Blanks both fields and commits, then clears the file entirely; after either step
		// getCommentContent returns "" for both fields.
		editor_start.putString("comm_content", "");
		editor_start.putString("comm_newsid", "");
		editor_start.commit(); 
		SharedPreferences   local_clear = context.getSharedPreferences(
				newsid, Context.MODE_PRIVATE );
		local_clear.edit().clear().commit();
	}
	
	public static void saveClearCacheMaxSize(Context context, long maxSize){
		SharedPreferences local_clear = context.getSharedPreferences(
				"cache_max_size", Context.MODE_PRIVATE);
		Editor editor = local_clear.edit();
		editor.putLong("cache_max_size", maxSize);
		editor.commit();
	}
	
	public static long getClearCacheMaxSize( Context context ){
		long countSize = 0l;
		SharedPreferences local_clear = context.getSharedPreferences(
				"cache_max_size", Context.MODE_PRIVATE);
		if (local_clear != null) {
			// 0 when no maximum has been saved.
			countSize = local_clear.getLong("cache_max_size",0l);
		}
		return countSize;
	}

	public static void savePostFileSuccessFlag(Context context, int  flag) {
		SharedPreferences local_start = context.getSharedPreferences(
				"post_file_flag", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putInt("post_file_flag", flag);
		editor_start.commit();
	}
	
	public static int getPostFileSuccessFlag(Context context) {
		int flag = 0;
		SharedPreferences sp = context.getSharedPreferences(
				"post_file_flag", Context.MODE_PRIVATE);
		if (sp != null) {
			// 0 when never saved; getPostFileThread uses the same default.
			flag = sp.getInt("post_file_flag", 0);
		} 
		return flag;
	}
	
	public static void savePostFileThread(Context context, int  flag) {
		SharedPreferences local_start = context.getSharedPreferences(
				"post_thread", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putInt("post_thread", flag);
		editor_start.commit();
	}
	
	public static int getPostFileThread(Context context) {
		int flag = 0;
		SharedPreferences sp = context.getSharedPreferences(
				"post_thread", Context.MODE_PRIVATE);
		if (sp != null) {
			flag = sp.getInt("post_thread", 0);
		} 
		return flag;
	}

	public static void savePostFileModifyDate(Context context, String modify_date) {
		SharedPreferences local_start = context.getSharedPreferences(
				"write_date", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putString("write_date", modify_date);
		editor_start.commit();
	}
	
	public static String getPostFileModifyDate(Context context) {
		// The default is today's date formatted by DateUtil. Before any save, this returns the
		// current day, so the result changes from day to day until a date is stored.
		String modify_date = DateUtil.formatDateToYearMonthDay(new Date());
		SharedPreferences sp = context.getSharedPreferences(
				"write_date", Context.MODE_PRIVATE);
		if (sp != null) {
			modify_date = sp.getString("write_date", modify_date);
		} 
		return modify_date;
	}

	/**保存创建桌面快捷方式是否存在：**/
	public static void saveShortCutExists(Context context,
			boolean isShortCutExists){
		SharedPreferences local_start = context.getSharedPreferences(
				"is_shortcut_exists", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putBoolean("is_shortcut_exists", isShortCutExists);
		editor_start.commit();
	};
	
	/**获取创建桌面快捷方式是否存在：**/
	public static boolean getShortCutExists(Context context){
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(
				"is_shortcut_exists", Context.MODE_PRIVATE);
		if (sp != null) {
			// false until saveShortCutExists stores true.
			flag = sp.getBoolean("is_shortcut_exists", false);
		} 
		return flag;	
	};
	/**保存是否隐藏tail状态**/
	public static void saveHideTail(Context context,boolean isHideTail){
		SharedPreferences local_start = context.getSharedPreferences(
				"is_hide_tail", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putBoolean("is_hide_tail",isHideTail);
		editor_start.commit();
	};
	
	/**获取是否隐藏tail状态：**/
	public static boolean getHideTail(Context context){
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(
				"is_hide_tail", Context.MODE_PRIVATE);
		if (sp != null) {
			// false when never saved.
			flag = sp.getBoolean("is_hide_tail", false);
		} 
		return flag;	
	}
	/***保存是否创建了sqlite 的Column Order 数据表**/
	public static void saveIsCreateColumnOrder(Context context,boolean isCreate){
		SharedPreferences local_start = context.getSharedPreferences(
				"is_create_columnorder ", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putBoolean("is_create_columnorder ",isCreate);
		editor_start.commit();
	}
	
	/**获取是否创建了sqlite 的Column Order 数据表：**/
	public static boolean getIsCreateColumnOrder(Context context){
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(
				"is_create_columnorder ", Context.MODE_PRIVATE);
		if (sp != null) {
			flag = sp.getBoolean("is_create_columnorder ", false);
		} 
		return flag;	
	}
	
	/**用于保存离线下载时的内容类型**/
	public static void saveOfflineContentType(Context context,int offlineContentType ){
		SharedPreferences local_type = context.getSharedPreferences(
				"offline_download_content_type", Context.MODE_PRIVATE);
		Editor editor_start = local_type.edit();
		editor_start.putInt("offline_download_content_type",offlineContentType);
		editor_start.commit();
	}

	/***取离线下载时的内容类型，未保存时为-1**/
	public static int getOfflineContentType(Context context){
		int type = -1;
		SharedPreferences local_type = context.getSharedPreferences(
				"offline_download_content_type", Context.MODE_PRIVATE);
		if (local_type != null) {
			type = local_type.getInt("offline_download_content_type",-1);
		}
		return type;
	}

	/**用于保存离线下载时的内容数量**/
	public static void saveOfflineCount(Context context,int count){
		SharedPreferences local_start = context.getSharedPreferences(
				"offline_download_content_count", Context.MODE_PRIVATE);
		Editor editor_start = local_start.edit();
		editor_start.putInt("offline_download_content_count",count);
		editor_start.commit();
	}

	/**取离线下载时的内容数量**/
	public static int getOfflineCount(Context context){
		int count = 0;
		SharedPreferences sp = context.getSharedPreferences(
				"offline_download_content_count", Context.MODE_PRIVATE);
		if (sp != null) {
			// 0 when no count is stored.
			count  = sp.getInt("offline_download_content_count",0);
		}
		return count;
	}
	/**保存离线下载Channel Ids**/
	public static void saveOfflineChannelIds(Context context,String channelIds){
		SharedPreferences sp = context.getSharedPreferences(
				"offline_download_channelIds", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The channel ids are kept as a single string, with no splitting or parsing here.
		editor.putString("offline_download_channelIds",channelIds);
		editor.commit();
	}
	/**获取离线下载channel Ids**/
	public static String getOfflineChannelIds(Context context){
		String channel_ids = "";
		SharedPreferences sp = context.getSharedPreferences(
				"offline_download_channelIds", Context.MODE_PRIVATE);
		if (sp != null) {
			channel_ids  = sp.getString("offline_download_channelIds","");
		}
		return channel_ids;		
	}
	
	/**保存wifi自动更新离线开关**/
	public static void saveWifiAutoDownload(Context context,boolean flag){
		SharedPreferences sp = context.getSharedPreferences(
				"is_offline_download_channelIds", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("is_offline_download_channelIds", flag);
		editor.commit();
	}
	
	/**获取wifi自动更新离线开关**/
	public static Boolean getWifiAutoDownload(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				"is_offline_download_channelIds", Context.MODE_PRIVATE);
		// Declared as a boxed Boolean, but both branches return a primitive, so the result is
		// never null.
		if(sp != null){
			return sp.getBoolean("is_offline_download_channelIds", false);
		} else { // 默认为关闭
			return false;
		}
	}
	
}
