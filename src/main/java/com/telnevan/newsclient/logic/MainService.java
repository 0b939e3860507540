/*
 * Runs a background polling loop that executes queued Task objects and routes each result back to
 * the UI. UI code registers activities by name with addActivity and queues work with newTask. The
 * worker thread started in onCreate polls the queue; doTask fetches data through NewsHelper
 * according to the task id and posts the result to handler. On the main thread, handler looks up
 * the activity registered under the name tied to that id and calls its refresh. onCreate also
 * publishes the service on NewsApplication, and onDestroy clears isRun, which ends the loop after
 * its current pass.
 */
package com.telnevan.newsclient.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.Task;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.ui.INewsActivity;

import java.util.List;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The lint suppression covers the anonymous Handler below, which holds an implicit reference to
 * this service.
 */
@SuppressLint("HandlerLeak")
public class MainService extends Service implements Runnable
{

	/**
	 * Loop flag: true keeps run() polling. newTask and onStart set it again, but the thread is
	 * started only in onCreate, so setting it after run() has exited does not restart anything.
	 */
	public boolean isRun;
	// UI 线程加任务, 工作线程取任务
	private Queue<Task> tasks = new ConcurrentLinkedQueue<Task>();
	/**
	 * Shared between doTask and the list helpers: doTask obtains the message, the helpers fill
	 * msg.obj, and doTask sends it, so those helpers only take effect when called from doTask.
	 */
	private Message msg;
	// 将初始化的Activity压入Map
	private WeakHashMap<String, Activity> appActivities = new WeakHashMap<String, Activity>();

	/**
	 * Before storing, removes the first entry whose activity has the same class, whatever its
	 * name; the break leaves the for-each right after the removal, before the key-set iterator
	 * advances again.
	 */
	public void addActivity(Activity activity, String name)
	{
		if (!appActivities.isEmpty())
		{
			for (Object ob : appActivities.keySet())
			{
				Activity at = appActivities.get(ob);
				if (at.getClass().getName().equals(activity.getClass().getName()))
				{
					appActivities.remove(ob);
					break;
				}
			}
		}
		appActivities.put(name, activity);
	}

	/**
	 * The worker takes one task per loop pass and sleeps 500 ms after each, so with three tasks
	 * queued at once the third starts at least 1000 ms after the first.
	 */
	public void newTask(Task t)
	{
		tasks.add(t);
		isRun = true;
	}

	// 按名称取出已登记的Activity
	public Activity getActivityByName(String name)
	{
		// Linear scan by key equality; a null result from an empty map or a missing name makes the
		// handler skip refresh.
		if (!appActivities.isEmpty())
		{
			for (Object ob : appActivities.keySet())
			{
				if (ob.equals(name))
					return appActivities.get(ob);
			}
			return null;
		}
		else
			return null;
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage, and with it every
	 * refresh call, runs on the main thread's looper.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each id maps to one fixed name, which must match the name given to addActivity; the
			// registered activity must implement INewsActivity or the cast throws.
			switch (msg.what)
			{// 这边就是根据返回的类型找出对应的activity,然后调用正确的refresh方法来更新UI
			case 1:
				INewsActivity detailNews = (INewsActivity) getActivityByName("DetailNewsActivity");
				if (detailNews != null)
				{
					detailNews.refresh(msg.obj);
				}
				break;
			case 2:
				INewsActivity commentNew = (INewsActivity) getActivityByName("CommentNewActivity");
				if (commentNew != null)
				{
					commentNew.refresh(msg.obj);
				}
				break;
			case 3:
				INewsActivity newsList = (INewsActivity) getActivityByName("NewsListActivity");
				if (newsList != null)
				{
					newsList.refresh(msg.obj);
				}
				break;
			case 4:
				INewsActivity newsListHardware = (INewsActivity) getActivityByName("NewsListHardware");
				if (newsListHardware != null)
				{
					newsListHardware.refresh(msg.obj);
				}
				break;
			case 5:
				INewsActivity newsListSoftware = (INewsActivity) getActivityByName("NewsListSoftware");
				if (newsListSoftware != null)
				{
					newsListSoftware.refresh(msg.obj);
				}
				break;
			case 6:
				INewsActivity newsListPhone = (INewsActivity) getActivityByName("NewsListPhone");
				if (newsListPhone != null)
				{
					newsListPhone.refresh(msg.obj);
				}
				break;
			case 7:
				INewsActivity newsListTech = (INewsActivity) getActivityByName("NewsListTech");
				if (newsListTech != null)
				{
					newsListTech.refresh(msg.obj);
				}
				break;
			case 8:
				INewsActivity mainAtlas = (INewsActivity) getActivityByName("MainAtlasActivity");
				if (mainAtlas != null)
				{
					mainAtlas.refresh(msg.obj);
				}
				break;
			case 9:
				INewsActivity commentsMain = (INewsActivity) getActivityByName("CommentsMainActivity");
				if (commentsMain != null)
				{
					commentsMain.refresh(msg.obj);
				}
				break;
			case 10:
				INewsActivity mainReview = (INewsActivity) getActivityByName("MainReviewActivity");
				if (mainReview != null)
				{
					mainReview.refresh(msg.obj);
				}
				break;
			case 11:// 新闻详细
				INewsActivity newsDetail = (INewsActivity) getActivityByName("NewsDetailActivity");
				if (newsDetail != null)
				{
					newsDetail.refresh(msg.obj);
				}
				break;
			case 12:// 评论热点新闻
				INewsActivity commentHot = (INewsActivity) getActivityByName("CommentHotActivity");
				if (commentHot != null)
				{
					commentHot.refresh(msg.obj);
				}
				break;
			case 13:// 一周热点
				INewsActivity commentsWeek = (INewsActivity) getActivityByName("CommentsWeekActivity");
				if (commentsWeek != null)
				{
					commentsWeek.refresh(msg.obj);
				}
				break;
			case 14:
				INewsActivity commentsDay = (INewsActivity) getActivityByName("CommentsDayActivity");
				if (commentsDay != null)
				{
					commentsDay.refresh(msg.obj);
				}
				break;
			case 15:
				INewsActivity commentsMy = (INewsActivity) getActivityByName("CommentsMyActivity");
				if (commentsMy != null)
				{
					commentsMy.refresh(msg.obj);
				}
				break;
			// Ids with no case are dropped without notifying any activity.
			default:
				break;
			}
		}
	};

	/**
	 * isRun is set before the thread starts so that the first loop check does not exit at once.
	 */
	@Override
	public void onCreate()
	{
		isRun = true;
		Thread thread = new Thread(this);
		thread.start();
		super.onCreate();

		// Lets code holding the NewsApplication reach this service; the cast requires the
		// application class to be NewsApplication.
		newsApplication = (NewsApplication) getApplication();
		newsApplication.mainService = this;

	}

	/**
	 * Sets isRun for each start request, but this cannot revive a loop that has already ended.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		isRun = true;
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy()
	{
		isRun = false;
		super.onDestroy();
	}

	@Override
	public void run()
	{
		while (isRun)
		{
			if (!tasks.isEmpty())
			{
				Task t = tasks.poll();
				if (t != null)
					doTask(t);
			}
			try
			{
				// The sleep follows every pass, including one that ran a task, and interrupts are
				// ignored.
				Thread.sleep(500);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 按任务ID获取数据，结果经handler交给对应的Activity
	 */
	private void doTask(Task t)
	{
		// what carries the task id so the handler routes by the same number. Ids 9, 14 and 15 have
		// a handler case but no branch here, so their message goes out with obj null. Id 2 and ids
		// 12–13 carry a String; the others carry List<News>.
		msg = handler.obtainMessage();
		msg.what = t.getTaskId();
		switch (t.getTaskId())
		{
		case 1:
			// Params are unboxed by cast, so a missing key or a wrong type throws on the worker
			// thread, and nothing here catches it.
			int id = (Integer) t.getTaskParams().get("id");
			int force = (Integer) t.getTaskParams().get("force");
			NewsHelper newsHelper = new NewsHelper(this);
			List<News> lst = newsHelper.GetNewsDetail(id, force);
			msg.obj = lst;
			break;
		case 2:// 获取某一条新闻的评论
			int newsid = (Integer) t.getTaskParams().get("newsid");
			int page = (Integer) t.getTaskParams().get("page");
			NewsHelper comment = new NewsHelper(this);
			String strComments = comment.GetNewsCommentsNew(newsid, page);
			msg.obj = strComments;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Ids 3 to 7 share one fetch; typeId picks the category, while the id alone picks
			// which of the five list activities receives the result.
			getNewsList(t);
			break;
		case 8:// 获取图集列表
			getImgNewsList(t);
			break;
		case 10:// 获取评测列表
			getReviewNewsList(t);
			break;
		case 11:// 获取新闻详细
			int detailId = (Integer) t.getTaskParams().get("id");
			int detailForce = (Integer) t.getTaskParams().get("force");
			NewsHelper detailHelper = new NewsHelper(this);
			List<News> detailLst = detailHelper.GetNewsDetail(detailId, detailForce);
			msg.obj = detailLst;
			break;
		case 12:// 获取某一条热点新闻的评论
			int newsidHot = (Integer) t.getTaskParams().get("newsid");
			int hot = (Integer) t.getTaskParams().get("hot");
			NewsHelper commentHot = new NewsHelper(this);
			String strCommentsHot = commentHot.GetNewsCommentsHot(newsidHot, hot);
			msg.obj = strCommentsHot;
			break;
		case 13:// 热点评论
			int dayHot = (Integer) t.getTaskParams().get("day");
			NewsHelper commentsHot = new NewsHelper(this);
			String dayComments = commentsHot.GetCommentsHot(dayHot);
			msg.obj = dayComments;
			break;
		default:
			break;
		}
		// Sent even for unhandled ids, so obj is then null.
		handler.sendMessage(msg);
	}

	NewsApplication newsApplication;

	/**
	 * 获取新闻列表
	 */
	public void getNewsList(Task t)
	{
		int minId = (Integer) t.getTaskParams().get("minId");
		int typeId = (Integer) t.getTaskParams().get("typeId");
		boolean isfirst0 = (Boolean) t.getTaskParams().get("isfirst0");
		boolean isfirst1 = (Boolean) t.getTaskParams().get("isfirst1");
		boolean isfirst2 = (Boolean) t.getTaskParams().get("isfirst2");
		boolean isfirst3 = (Boolean) t.getTaskParams().get("isfirst3");
		boolean isfirst4 = (Boolean) t.getTaskParams().get("isfirst4");
		int mode = (Integer) t.getTaskParams().get("mode");
		NewsHelper newHelper = new NewsHelper(this);
		List<News> lst;
		// && binds tighter than ||: the flag is false when loading more, or when the isfirst flag
		// for the requested category is set. Example: mode not MODE_MORE, typeId HARD_NEWS and
		// isfirst1 true give false; with isfirst1 false the call gets true.
		if (mode == NewsApplication.MODE_MORE || isfirst0 && typeId == NewsApplication.NEW_NEWS || isfirst1 && typeId == NewsApplication.HARD_NEWS || isfirst2 && typeId == NewsApplication.SOFT_NEWS || isfirst3 && typeId == NewsApplication.PHONE_NEWS || isfirst4 && typeId == NewsApplication.TECH_NEWS)
			lst = newHelper.GetNewsList(minId, typeId, false, mode);
		else
			lst = newHelper.GetNewsList(minId, typeId, true, mode);
		msg.obj = lst;
	}

	// 获取图集模块方法

	public void getImgNewsList(Task t)
	{
		int minId = (Integer) t.getTaskParams().get("minId");
		int mode = (Integer) t.getTaskParams().get("mode");
		int typeId = (Integer) t.getTaskParams().get("typeId");
		boolean isfirst = (Boolean) t.getTaskParams().get("isfirst");

		NewsHelper imgNewsHelper = new NewsHelper(this);
		List<News> lst;
		// Same rule with one isfirst flag tied to IMG_NEWS.
		if (mode == NewsApplication.MODE_MORE || isfirst && typeId == NewsApplication.IMG_NEWS) // 最新数据
			lst = imgNewsHelper.GetImgNewsList(minId, typeId, false, mode);
		else
			lst = imgNewsHelper.GetImgNewsList(minId, typeId, true, mode);
		msg.obj = lst;
	}

	// 获取评测模块方法
	public void getReviewNewsList(Task t)
	{
		int minId = (Integer) t.getTaskParams().get("minId");
		int mode = (Integer) t.getTaskParams().get("mode");
		int typeId = (Integer) t.getTaskParams().get("typeId");
		boolean isfirst = (Boolean) t.getTaskParams().get("isfirst");
		NewsHelper reNewsHelper = new NewsHelper(this);
		List<News> lst;

		// Same rule with one isfirst flag tied to REVIEW_NEWS.
		if (mode == NewsApplication.MODE_MORE || isfirst && typeId == NewsApplication.REVIEW_NEWS) // 最新数据
			lst = reNewsHelper.GetReviewNewsList(minId, typeId, false, mode);
		else
			lst = reNewsHelper.GetReviewNewsList(minId, typeId, true, mode);
		msg.obj = lst;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means bindService clients get no binder; the service is reached through
		// NewsApplication.mainService instead.
		return null;
	}

	/**
	 * con must be an activity context for the dialog window to show. The negative button only
	 * cancels; the positive button opens the wireless settings screen through con.
	 */
	public void AlertNetError(final Context con)
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(con);
		ab.setTitle(R.string.net_err_title);
		ab.setMessage(R.string.net_err_desc);
		ab.setNegativeButton(R.string.net_err_btn_setno, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		ab.setPositiveButton(R.string.net_err_btn_setyes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				con.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		ab.create().show();
	}

	/**
	 * APP退出时关闭所有Activity
	 */
	public void appExit(Context context)
	{
		// Finishes each registered activity not already finishing; the entries remain in the map
		// afterwards.
		for (Object ob : appActivities.keySet())
		{
			Activity activity = appActivities.get(ob);
			if (!activity.isFinishing())
				activity.finish();
		}
	}
}
