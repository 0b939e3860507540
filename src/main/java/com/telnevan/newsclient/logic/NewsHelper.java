/*
 * Builds lists of News for the screens by combining downloads through HttpDownloader, JSON parsing
 * with JsonUtils, the local database helper NewsApplication.newsDBHelper, and a SharedPreferences
 * cache for the top-picture feeds. The paged list methods share one pattern: when online, they
 * download, parse, insert the items into the database and then read rows back, so callers get
 * database rows rather than the raw parse result. When offline, or when the download returns "0"
 * or "", they fall back to locally stored rows. Every list result passes through the instance
 * field news, so one instance keeps the latest list between calls. The remaining methods forward
 * single reads and updates to the database helper.
 */
package com.telnevan.newsclient.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.HttpUrls;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.HttpDownloader;
import com.telnevan.newsclient.util.JsonUtils;

import java.util.List;

/**
 * 新闻构建服务
 * 
 * 
 */
public class NewsHelper {
	/**
	 * Used for every download, database and preferences call made by this instance.
	 */
	Context context;
	/**
	 * Assigned and returned by every list method; methods that begin by setting it to null return
	 * null when none of their paths assigns a list.
	 */
	List<News> news = null;

	public NewsHelper(Context context) {
		this.context = context;
	}

	/**
	 * Downloads a fixed page and logs the body under a fixed tag.
	 */
	public void test() {
		String content = HttpDownloader.download(context, "http://www.163.com/");
		Log.i("======================>", content);
	}

	/***
	 * 下载新闻列表，离线完整模式使用
	 * 
	 * @param tid
	 * @return
	 */
	public List<News> GetNewsListOffline(int tid) {

		String tempUrl = HttpUrls.getNewsListDownloadUrl(tid);
		String content = HttpDownloader.download(context, tempUrl);
		// A body of "0" or "" means no data. The list is parsed but never written to the database.
		if (!content.equals("0") && !content.equals("")) {

			try {
				JsonUtils jsonUtils = new JsonUtils();
				news = jsonUtils.parseNewsFromJSON(content);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return news;
	}

	/***
	 * 下载top20新闻列表,离线完整模式使用
	 * 
	 * @param tid
	 * @return
	 */
	public List<News> GetNewsListOfflineTop20(int tid) {
		// 先查数据库,不够20条再下载
		news = NewsApplication.newsDBHelper.GetDataList(context, tid, "20");
		// Database rows win when there are at least 20. With fewer, for example 12 local rows, the
		// full downloaded list replaces them rather than being merged.
		if (news != null) {
			if (news.size() >= 20) {
				return news;
			} else {
				news = GetNewsListOffline(tid);
			}

		} else {
			news = GetNewsListOffline(tid);
		}
		return news;
	}

	/***
	 * 获取收藏新闻列表
	 * 
	 * @return
	 */
	public List<News> GetCollectNewsList() {
		news = null; // 不返回上一次调用留下的列表
		try {
			// A parse failure sets the result back to null instead of leaving a partial list.
			String content = CollectNewsHelper.getCollectNews(context);
			if (!content.equals("0") && !content.equals("")) {
				JsonUtils jsonUtils = new JsonUtils();
				news = jsonUtils.parseNewsFromJSON(content);
			}

		} catch (Exception e) {
			news = null;
			e.printStackTrace();
		}
		return news;
	}

	/***
	 * 下载一个新闻,离线单个使用
	 * 
	 * @param id
	 * @return
	 */
	public List<News> GetOneNewsOffline(int id) {
		news = null; // 不返回上一次调用留下的列表
		// The detail response is parsed into a list and returned without being stored in the
		// database.
		String content = HttpDownloader.download(context, HttpUrls.getNewsDetailUrl(id));
		if (!content.equals("0") && !content.equals("")) {
			try {
				JsonUtils jsonUtils = new JsonUtils();
				news = jsonUtils.parseNewsFromJSON(content);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return news;
	}

	/**
	 * 取新闻列表
	 * 
	 * @param id
	 *            大于0时表示翻页，从该id之后取数据
	 * @param Islocal
	 *            本地
	 * @param onindex
	 *            为0时先取本地最大id再请求
	 * @return
	 */
	public List<News> GetNewsList(int id, int tid, boolean Islocal, int onindex) {
		news = null; // 不返回上一次调用留下的列表
		if (Islocal) {// 本地
			// Local mode reads the 20 stored rows for tid and never touches the network.
			news = NewsApplication.newsDBHelper.GetDataList(context, tid, "20");
		} else {
			int _lid = 0;
			if (DeviceInfoUtils.checkNet()) {
				// With onindex 0, the highest stored id for tid is sent in the request; if that
				// lookup throws, 0 is sent instead.
				if (onindex == 0) {
					try {
						_lid = NewsApplication.newsDBHelper.getDBMaxId(context, tid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String content = HttpDownloader.download(context, HttpUrls.getNewsList(tid, id, _lid));
				if (!content.equals("0") && !content.equals("")) {

					try {
						JsonUtils jsonUtils = new JsonUtils();
						news = jsonUtils.parseNewsFromJSON(content);
						// 把最新的 Insert 到 DB
						long InsertCount = NewsApplication.newsDBHelper.Insert(context, news, String.valueOf(tid));
						// 如果id 大于0，则表示有翻页
						if (id > 0) {
							// The count returned by Insert becomes the row limit for the
							// read-back. For example, if 15 rows are inserted, the limit is "15".
							// A positive id selects the overload that reads from that id for
							// paging.
							news = NewsApplication.newsDBHelper.GetDataList(context, tid, id, String.valueOf(InsertCount));
						} else {
							news = NewsApplication.newsDBHelper.GetDataList(context, tid, String.valueOf(InsertCount));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// 如果取不到数据 - 默认取本地20条
					if (id <= 0) {
						// The local fallback applies only when not paging (id <= 0), so a failed
						// page request returns null.
						news = NewsApplication.newsDBHelper.GetDataList(context, tid, "20");
					}
				}

			} else {
				// 如果取不到数据 - 默认取本地20条
				if (id <= 0) {
					// Offline, the same rule applies: first-page requests get 20 local rows and
					// paging requests get null.
					news = NewsApplication.newsDBHelper.GetDataList(context, tid, "20");
				}
			}

		}

		return news;
	}

	/**
	 * 取新闻列表(带图、无图)
	 * 
	 * @param id
	 * @param tid
	 * @param Islocal
	 *            本地
	 * @param onindex
	 *            为0时先取本地最大id再请求
	 * @return
	 */
	public List<News> GetImgNewsList(int id, int tid, boolean Islocal, int onindex) {
		// Differs from GetNewsList in three ways. The read-back limit is a fixed "10". The request
		// URL is built from id and _lid only, while rows are stored and read under tid. The
		// fallback is decided by onindex rather than id.
		news = null; // 不返回上一次调用留下的列表
		if (Islocal) {// 本地
			news = NewsApplication.newsDBHelper.GetDataList(context, tid, "10");
		} else {
			int _lid = 0;
			if (DeviceInfoUtils.checkNet()) {
				if (onindex == 0) {
					try {
						_lid = NewsApplication.newsDBHelper.getDBMaxId(context, tid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String content = HttpDownloader.download(context, HttpUrls.getNewsPic(id, _lid));

				if (!content.equals("0") && !content.equals("")) {
					try {
						JsonUtils jsonUtils = new JsonUtils();
						news = jsonUtils.parseNewsFromJSON(content);
						// 把最新的 Insert 到 DB
						NewsApplication.newsDBHelper.Insert(context, news, String.valueOf(tid));
						// 如果id 大于0，则表示有翻页
						if (id > 0) {
							news = NewsApplication.newsDBHelper.GetDataList(context, tid, id, "10");
						} else {
							news = NewsApplication.newsDBHelper.GetDataList(context, tid, "10");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// 如果取不到数据 - 默认取本地10条
					if (onindex != 1) {
						// With onindex 1, a failed download leaves the result null instead of
						// loading local rows.
						news = NewsApplication.newsDBHelper.GetDataList(context, tid, "10");
					}
				}
			} else {
				// 如果取不到数据 - 默认取本地10条
				if (onindex != 1) {
					news = NewsApplication.newsDBHelper.GetDataList(context, tid, "10");
				}
			}
		}
		return news;
	}

	/***
	 * 跑分新闻- 评测中心
	 * 
	 * @param id
	 * @param hd
	 * @param Islocal
	 * @param onindex
	 * @return
	 */
	public List<News> GetReviewNewsList(int id, int hd, boolean Islocal, int onindex) {
		// Same flow as GetNewsList with hd as the category, HttpUrls.getNewsHD for the URL, and a
		// fallback decided by onindex != 1.
		news = null; // 不返回上一次调用留下的列表

		if (Islocal) {// 本地
			news = NewsApplication.newsDBHelper.GetDataList(context, hd, "20");
		} else {
			int _lid = 0;
			if (DeviceInfoUtils.checkNet()) {
				if (onindex == 0) {
					try {
						_lid = NewsApplication.newsDBHelper.getDBMaxId(context, hd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String content = HttpDownloader.download(context, HttpUrls.getNewsHD(id, _lid));
				if (!content.equals("0") && !content.equals("")) {

					try {
						JsonUtils jsonUtils = new JsonUtils();
						news = jsonUtils.parseNewsFromJSON(content);
						// 把最新的 Insert 到 DB
						long InsertCount = NewsApplication.newsDBHelper.Insert(context, news, String.valueOf(hd));

						if (id > 0) {
							// As in GetNewsList, the inserted-row count returned by Insert is used
							// as the read-back limit.
							news = NewsApplication.newsDBHelper.GetDataList(context, hd, id, String.valueOf(InsertCount));
						} else {
							news = NewsApplication.newsDBHelper.GetDataList(context, hd, String.valueOf(InsertCount));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// 如果取不到数据 - 默认取本地20条
					if (onindex != 1) {
						news = NewsApplication.newsDBHelper.GetDataList(context, hd, "20");
					}
				}

			} else {
				if (onindex != 1) {
					news = NewsApplication.newsDBHelper.GetDataList(context, hd, "20");
				}
			}

		}
		return news;
	}

	/**
	 * <p>
	 * Discription:[数据库取出后，根据传入的tid，取出tid的前几条]
	 * </p>
	 * 
	 * @param tid
	 * @param limit
	 * @return List<News>
	 */
	public List<News> GetNewsList(int tid, String limit) {
		// The limit is passed through as a string, so "5" reads the first five stored rows for
		// tid.
		news = NewsApplication.newsDBHelper.GetDataList(context, tid, limit);
		return news;
	}

	/***
	 * 获取新闻Top Pic
	 * 
	 * @return
	 */
	public List<News> GetNewsTopPic() {
		JsonUtils jsonUtils = new JsonUtils();
		if (DeviceInfoUtils.checkNet()) {
			String content = HttpDownloader.download(context, HttpUrls.NEWSHELPER_TOPPIC);
			// A download of "0" or "" falls back to the JSON last cached under "newstop".
			if (content.equals("0") || content.equals("")) {
				try {
					content = PreferenceManager.getDefaultSharedPreferences(context).getString("newstop", "");
					if (content != null && !content.equals("")) {
						news = jsonUtils.parseNewsFromJSON(content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					news = jsonUtils.parseNewsFromJSON(content);
					// The cache is written only after parsing succeeds, so a body that fails to
					// parse never replaces the cached copy.
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					editor.putString("newstop", content);
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				// Offline, only the cached "newstop" JSON is used; an empty cache leaves news
				// unassigned by this call.
				String content = PreferenceManager.getDefaultSharedPreferences(context).getString("newstop", "");
				if (content != null && !content.equals("")) {
					news = jsonUtils.parseNewsFromJSON(content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return news;
	}

	/***
	 * 获取新闻Top Pic(2)
	 * 
	 * @return
	 */
	public List<News> GetNewsTopPic(int ntid) {
		// Each of the four top-image constants has its own preference key, used both to cache a
		// good download and to fall back when the download is "0" or "" or the device is offline.
		JsonUtils jsonUtils = new JsonUtils();
		String tempUrl = HttpUrls.getNewsTopPic(ntid);
		String content = "";
		if (DeviceInfoUtils.checkNet()) {
			content = HttpDownloader.download(context, tempUrl);
			if (content.equals("0") || content.equals("")) {// 没取到正确数据，从缓存中取出
				try {

					// For an ntid outside the four constants, nothing is read from the cache and
					// content keeps the downloaded value.
					switch (ntid) {
					case NewsApplication.TECH_TOP_IMG:
						content = PreferenceManager.getDefaultSharedPreferences(context).getString("newstechtopimgs", "");
						break;
					case NewsApplication.HARDWARE_TOP_IMG:
						content = PreferenceManager.getDefaultSharedPreferences(context).getString("newshardtopimgs", "");
						break;
					case NewsApplication.SOFTWARE_TOP_IMG:
						content = PreferenceManager.getDefaultSharedPreferences(context).getString("newssofttopimgs", "");
						break;
					case NewsApplication.PHONE_TOP_IMG:
						content = PreferenceManager.getDefaultSharedPreferences(context).getString("newsphonetopimgs", "");
						break;
					default:
						break;
					}
					if (content != null && !content.equals("")) {
						news = jsonUtils.parseNewsFromJSON(content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else { // 取到新数据，写入缓存
				try {
					news = jsonUtils.parseNewsFromJSON(content);
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					// There is no default branch, so a successful download for any other ntid is
					// parsed but not cached.
					switch (ntid) {

					case NewsApplication.TECH_TOP_IMG:
						editor.putString("newstechtopimgs", content);
						editor.commit();
						break;
					case NewsApplication.HARDWARE_TOP_IMG:

						editor.putString("newshardtopimgs", content);
						editor.commit();
						break;
					case NewsApplication.SOFTWARE_TOP_IMG:

						editor.putString("newssofttopimgs", content);
						editor.commit();
						break;
					case NewsApplication.PHONE_TOP_IMG:

						editor.putString("newsphonetopimgs", content);
						editor.commit();
						break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {// 网络不通，从缓存中取出相应数据
			try {

				// Offline path; for an unmatched ntid, content stays "" and no parse happens.
				switch (ntid) {
				case NewsApplication.TECH_TOP_IMG:
					content = PreferenceManager.getDefaultSharedPreferences(context).getString("newstechtopimgs", "");
					break;
				case NewsApplication.HARDWARE_TOP_IMG:
					content = PreferenceManager.getDefaultSharedPreferences(context).getString("newshardtopimgs", "");
					break;
				case NewsApplication.SOFTWARE_TOP_IMG:
					content = PreferenceManager.getDefaultSharedPreferences(context).getString("newssofttopimgs", "");
					break;
				case NewsApplication.PHONE_TOP_IMG:
					content = PreferenceManager.getDefaultSharedPreferences(context).getString("newsphonetopimgs", "");
					break;
				default:
					break;
				}

				if (content != null && !content.equals("")) {
					news = jsonUtils.parseNewsFromJSON(content);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return news;
	}

	/***
	 * 获取最新评论
	 * 
	 * @param id
	 *            - news.getId
	 * @param dateline
	 * @return
	 */
	public String GetNewsCommentsNew(int id, int dateline) {
		// Returns the raw downloaded body; nothing is parsed or cached.
		return HttpDownloader.download(context, HttpUrls.getNewsCommentsNew(id, dateline));
	}

	/***
	 * 获取热门评论
	 * 
	 * @param id
	 *            - news.getId
	 * @param hot
	 *            - 最小赞数
	 * @return String
	 */
	public String GetNewsCommentsHot(int id, int hot) {
		// Returns the raw body for the hot comments of one news item; hot is the minimum like
		// count, per the javadoc.
		return HttpDownloader.download(context, HttpUrls.getCommentsHot(id, hot));
	}

	/***
	 * 获取热门评论
	 * 
	 * @return String
	 */
	public String GetCommentsHot(int hot) {

		// Same as GetNewsCommentsHot but not limited to one news id.
		return HttpDownloader.download(context, HttpUrls.getMaxCommentsHot(hot));
	}

	/***
	 * 更新本地数据库中评论的数量
	 * 
	 * @param count
	 * @param id
	 */
	public void UpdateNewsReviewCount(int count, int id) {
		try {
			// Database errors are printed and swallowed, so the caller cannot tell whether the
			// count changed.
			NewsApplication.newsDBHelper.updateReviewCount(context, count, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 更新是否已读
	 */
	public void UpdateNewsIsRead(int id, int isread) {
		try {
			// Errors are printed and swallowed, as in UpdateNewsReviewCount.
			NewsApplication.newsDBHelper.updateIsRead(context, id, isread);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Discription:[更新数据库中新闻的收藏状态]
	 * </p>
	 * 
	 * @throws Throwable
	 *             :
	 */
	public void UpdateIsCollect(int newsId, int isCollect, News tempNews) throws Throwable {

		// Runs before the insert so a row is added only when the id is absent. Exceptions from
		// this check, and from the final update, reach the caller as Throwable.
		boolean isExist = NewsApplication.newsDBHelper.ExistNewsId(context, String.valueOf(newsId));
		if (tempNews != null) {
			if (!isExist) { // 不存在则添加
				try {
					// The row is stored with the fixed type string "6". If the insert fails, a
					// toast is shown and the method returns before updating the flag.
					NewsApplication.newsDBHelper.InsertOffline(context, String.valueOf(6), tempNews);
				} catch (Exception e) {
					Log.i("NewsDBHelper", e.toString());
					Toast.makeText(context, "收藏失败 (:", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		// Also runs when tempNews is null, even if no row exists for newsId.
		NewsApplication.newsDBHelper.updateIsCollect(context, newsId, isCollect);
	}

	/**
	 * <p>
	 * Discription:[清空收藏新闻]
	 * </p>
	 * 
	 * @throws Throwable
	 *             :
	 */
	public void cleanCollect(int newCollect, int oldCollect) throws Throwable {
		// Both values are forwarded unchanged to the database helper.
		NewsApplication.newsDBHelper.cleanCollect(context, newCollect, oldCollect);
	}

	/**
	 * 取收藏列表
	 * 
	 * @param isCollect
	 * @throws Throwable
	 *             List<News>
	 */
	public List<News> GetCollectDataList(int isCollect) throws Throwable {
		// Exceptions from the database helper reach the caller as Throwable.
		news = NewsApplication.newsDBHelper.GetCollectDataList(context, isCollect);
		return news;
	}

	/**
	 * <p>
	 * Discription:[根据newsid取新闻]
	 * </p>
	 * 
	 * @param newsId
	 * @return News
	 * @throws Throwable
	 */
	public News GetNewsById(int newsId) throws Throwable {
		return NewsApplication.newsDBHelper.GetNewsById(context, newsId);
	}

	/***
	 * 验证本地数据库是否为空
	 * 
	 * @param type
	 * @return
	 */
	public int LocalDataIsNull(int type) {
		// A lookup error also yields 0, so callers see the same value for an error and for
		// whatever 0 the helper returns.
		int lid = 0;
		try {
			lid = NewsApplication.newsDBHelper.getDBMaxId(context, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lid;
	}

	/***
	 * 验证新闻是否存在
	 * 
	 * @param newsId
	 * @return
	 */
	public boolean NewsIsExist(String newsId) {
		// Returns false when the lookup throws.
		boolean i = false;
		try {
			i = NewsApplication.newsDBHelper.ExistNewsId(context, newsId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * <p>
	 * Discription:[获取新闻详细]
	 * </p>
	 * 
	 * @param newsId
	 * @param type
	 *            0：默认进入本地数据库取，1：网络获取
	 * @return List<News>
	 */
	public List<News> GetNewsDetail(int newsId, int type) {
		news = null; // 不返回上一次调用留下的列表

		// Type 1 downloads only when the network is up; offline, the result stays null.
		if (type == 1) { // 网络
			if (DeviceInfoUtils.checkNet()) {
				String content = HttpDownloader.download(context, HttpUrls.getNewsDetailUrl(newsId));
				try {

					JsonUtils jsonUtils = new JsonUtils();
					// If parsing throws, news stays null. If it yields an empty list, get(0) on
					// the next line throws, is caught, and the empty list is returned without a
					// database update.
					news = jsonUtils.parseNewsFromJSON(content);
					// 更新本地数据库
					NewsApplication.newsDBHelper.update(context, news.get(0).getContent(), newsId);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} else { // 本地
			try {
				// The stored row is returned at once when its content is non-empty; otherwise the
				// detail is downloaded when online and its content written back to the row.
				news = NewsApplication.newsDBHelper.GetNewsDetail(context, newsId);

				if (news != null && news.size() > 0) {
					String content = news.get(0).getContent();
					if (!TextUtils.isEmpty(content)) {
						return news;
					} else {
						if (DeviceInfoUtils.checkNet()) {

							String content1 = HttpDownloader.download(context, HttpUrls.getNewsDetailUrl(newsId));

							try {
								JsonUtils jsonUtils = new JsonUtils();
								news = jsonUtils.parseNewsFromJSON(content1);

								// 更新本地数据库
								NewsApplication.newsDBHelper.update(context, news.get(0).getContent(), newsId);
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					}

				} else {
					// With no stored row, the detail is downloaded when online and the update is
					// issued for newsId.
					if (DeviceInfoUtils.checkNet()) {
						String content2 = HttpDownloader.download(context, HttpUrls.getNewsDetailUrl(newsId));
						try {

							JsonUtils jsonUtils = new JsonUtils();
							news = jsonUtils.parseNewsFromJSON(content2);

							NewsApplication.newsDBHelper.update(context, news.get(0).getContent(), newsId);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
				Log.i("GetNewsDetail", "" + newsId);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("------>>", "从数据库获取新闻详细内容出错");
			}
		}

		return news;
	}

}
