/*
 * Shows a tech news list with a large top-picture header, a pull-to-refresh list and a load-more
 * footer, and opens DetailNewsActivity when either is tapped. onCreate registers the activity with
 * the application's main service, and only when refreshTech is set does it build the views in init
 * and start myTopPicNewsTask for the header. List requests go out through newTask; refresh
 * receives the resulting news and either rebuilds or extends the adapter and the parallel id and
 * icon lists handed to the detail screen. The fields minId, mode and isNext carry the paging
 * state: LoadNew resets it, LoadMore switches to paging, and refresh records the last item's id.
 * Static fields expose the current views and adapter to other classes, and a static handler pushes
 * read-state updates into the adapter.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.NewsAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.Task;
import com.telnevan.newsclient.imgscache.ImageManager2;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.MatcherObject;
import com.telnevan.newsclient.util.WindowWH;
import com.telnevan.newsclient.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Silences the lint warning about the anonymous Handler subclass below.
 */
@SuppressLint("HandlerLeak")
public class NewsListTech extends BaseActivity implements INewsActivity {

    /**
     * Static so that the static readRefresh_tech handler can reach whichever adapter refresh
     * installed last.
     */
    static NewsAdapter newsAdapter;


    /**
     * Reassigned to this on every onCreate, so it points at the most recent instance.
     */
    public static NewsListTech newsListTech = null;

    /**
     * The bg statics mirror this instance's views so code outside the activity can reach them for
     * shared refresh and night mode; listViewbg and btnMorebg are only set when refreshTech is
     * true.
     */
    public static PullToRefreshListView listViewbg = null;
    public static Button btnMorebg = null;
    public static NewsAdapter newsAdapterbg = null;

    public static View myprogresViewbg = null;
    public static View noNetViewbg = null;

    public static ImageView topBigImg;
    public static TextView galleryTitlebg = null;

    //初始化首屏的最小newsId
    private int minId = 0;
    /**
     * Gates the whole view setup in onCreate; reLoadNewsListSoftware sets it before calling
     * onCreate again.
     */
    public boolean refreshTech = false;
    private PullToRefreshListView listView;
    private Button btnMore;
    private View loadMoreView;
    private View myprogresView;
    private View noNetView;
    NewsApplication newsApplication;
    /**
     * Filled by myTopPicNewsTask and read by the header click handler to build its id and icon
     * lists.
     */
    List<News> newstoppic;

    /**
     * Sent as isfirst4; being static and never reset here, it is false only for the first request
     * init makes and true for every later one.
     */
    private static boolean IsFirst4 = false;

    //gallery
    View topImgView;
    private ViewGroup.LayoutParams para;
    private TextView titleText;
    SharedPreferences settings;

    //刷新已读状态
    static Handler readRefresh_tech = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                List<News> list = null;
                Serializable reNewsList = msg.getData().getSerializable("reNewsList");
                if (reNewsList != null) {
                    list = (List<News>) reNewsList;
                    if (list != null) {
                        newsAdapter.refrenshRead(list);
                    }
                }
            } catch (Exception ex) {
                Log.i("NewsListTech:", ex.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onError(this);

        setContentView(R.layout.newslist);
        newsApplication = (NewsApplication) getApplication();
        // Registers this activity with the application's main service under the name NewsListTech.
        newsApplication.mainService.addActivity(this, "NewsListTech");
        myprogresView = findViewById(R.id.layout_myprogress);

        if (NewsApplication.IsNight()) {
            myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
        }

        myprogresViewbg = myprogresView;
        newsListTech = this;
        // Without the flag the activity shows only the progress view; the list appears once
        // reLoadNewsListSoftware reruns onCreate with refreshTech set.
        if (refreshTech) {
            init();
            //用于公共刷新时使用
            listViewbg = listView;
            btnMorebg = btnMore;
            if (NewsApplication.IsNight()) {
                //加载中加夜间模式
                myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
                noNetView.setBackgroundColor(Color.parseColor("#1f1f1f"));
                btnMore.setBackgroundResource(R.drawable.big_button_night);
                titleText.setTextColor(getResources().getColor(R.color.gallery_text_night));
                // ImageView.setAlpha takes 0 to 255, so 100 leaves the header image at about 39
                // percent opacity in night mode.
                topBigImg.setAlpha(100);
            }
            //切换背景色
            NewsApplication.setListViewBg(this, listView);

            // The header picture is loaded by its own AsyncTask, independently of the list
            // requests queued through newTask.
            myTopPicNewsTask mNewsTask = new myTopPicNewsTask();
            mNewsTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 执行软件刷新
     */
    public void reLoadNewsListSoftware() {
        refreshTech = true;
        // Rerunning onCreate calls setContentView again, so init works on freshly inflated views.
        onCreate(null);
    }

    /**
     * 初始化gallery组件
     */
    private void initGallery() {

        // Inflated without a parent; init adds it as the list header.
        topImgView = LayoutInflater.from(this).inflate(R.layout.news_top_bigimg, null);
        topImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> toparrayList = new ArrayList<String>();
                ArrayList<String> topnewsIcons = new ArrayList<String>();

                if (newstoppic != null) {
                    for (News temp : newstoppic) {
                        toparrayList.add(temp.getId() + "");
                        topnewsIcons.add(temp.getIcon());
                    }
                }
                // The header always opens index 0, the first top-picture news.
                int location = 0;

                // ids starts with the placeholder "0" from initGallery, so the header does nothing
                // until myTopPicNewsTask replaces it with real ids.
                if (!ids.get(location).equals("0")) {
                    Intent intent = new Intent(NewsListTech.this, DetailNewsActivity.class);
                    intent.putExtra("location", location);
                    intent.putStringArrayListExtra("newslist", toparrayList);
                    intent.putStringArrayListExtra("newsIcons", topnewsIcons);
                    startActivity(intent);
                }
            }
        });


        topBigImg = (ImageView) topImgView.findViewById(R.id.news_top_img);
        para = topBigImg.getLayoutParams();
        // A quarter of the window height plus 40, e.g. 520 for a window 1920 tall.
        para.height = ((WindowWH.getWindowHeight(this) / 4) + 40);
        para.width = WindowWH.getWindowWidth(this);
        titleText = (TextView) topImgView.findViewById(R.id.titleText);
        // The placeholders keep index 0 valid before the top-picture task finishes, or if it
        // returns nothing.
        urls.add("");
        titles.add("");
        ids.add("0");
        //设置背景色夜间模式
        galleryTitlebg = titleText;
    }

    List<String> urls = new ArrayList<String>();
    List<String> titles = new ArrayList<String>();
    List<String> ids = new ArrayList<String>();

    /**
     * 启动任务
     */
    private void newTask() {
        // minId is the last id received, so a load-more request continues after it; LoadNew resets
        // it to 0 to ask from the start.
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("minId", minId);
        params.put("typeId", NewsApplication.TECH_NEWS);
        params.put("isfirst0", false);
        params.put("isfirst1", false);
        params.put("isfirst2", false);
        params.put("isfirst3", false);
        params.put("isfirst4", IsFirst4);//第一次执行


        params.put("mode", mode);
        Task task = new Task(7, params);
        // The request is queued on the application's main service rather than run here.
        newsApplication.mainService.newTask(task);
    }

    /**
     * 初始化listview
     */
    @Override
    public void init() {
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Must run before addHeaderView below, because it creates topImgView.
        initGallery();
        loadMoreView = View.inflate(this, R.layout.more_layout, null);
        btnMore = (Button) loadMoreView.findViewById(R.id.show_more_button);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceInfoUtils.checkNet()) {
                    Toast.makeText(NewsListTech.this, R.string.net_err, Toast.LENGTH_SHORT).show();
                } else {
                    // LoadMore sets the button text to the loading string and refresh sets it back
                    // to get_more; this check on the text stops a second tap while a request is
                    // pending.
                    if (!MatcherObject.MatcherStringChar(btnMore.getText().toString())) {
                        // Makes refresh append the new ids to arrayList instead of replacing them.
                        isNext = true;
                        LoadMore();
                    }
                }
            }
        });
        noNetView = findViewById(R.id.layout_nonet);
        noNetViewbg = noNetView;
        noNetView.setVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.listview_news);

        //添加head img
        listView.addHeaderView(topImgView, null, false);
        listView.addFooterView(loadMoreView, null, false);
        listView.setFadingEdgeLength(0);

        // Two requests go out, the first with isfirst4 false and the second with it true, both in
        // the current mode.
        newTask();

        IsFirst4 = true;
        newTask();
    }

    @Override
    public void refresh(Object... params) {
        // Restoring the label lets the load-more checks pass again.
        if (btnMore != null) {
            btnMore.setText(R.string.get_more);
        }
        // params[0] must be a List<News>; null or empty falls through to the no-network branch.
        List<News> list = (List<News>) params[0];

        if (list != null && list.size() > 0) {
            myprogresView.setVisibility(View.GONE);
            // Clicking the visible no-network view runs the listener set in the else branch below,
            // which reruns onCreate and shows progress.
            if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
                noNetView.performClick();
            }
            // A fresh load discards the old id lists, while a load-more keeps them, so 20 ids
            // become 40 after one more page of 20.
            if (!isNext) {
                arrayList = null;
                newsIconList = null;
            }
            if (arrayList == null) {
                arrayList = new ArrayList<String>();
                newsIconList = new ArrayList<String>();
            }
            for (News temp : list) {
                arrayList.add(temp.getId() + "");
                newsIconList.add(temp.getIcon() + "");
            }
            // If the page ends with id 1050, the next load-more request sends minId 1050.
            minId = list.get(list.size() - 1).getId();
            // MODE_NEW replaces the adapter; MODE_MORE reuses it and creates one only if none
            // exists yet.
            if (mode == NewsApplication.MODE_NEW) {
                //刷新
                newsAdapter = new NewsAdapter(this, list);
                listView.setAdapter(newsAdapter);
                newsAdapterbg = newsAdapter;
            } else {
                //更多
                if (newsAdapter == null) {
                    newsAdapter = new NewsAdapter(this, list);
                    listView.setAdapter(newsAdapter);
                } else {
                    newsAdapter.refrensh(list);
                }
                newsAdapterbg = newsAdapter;
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Subtracting 2 maps the list position to the index in arrayList, so position
                    // 2 opens the first news.
                    int location = position - 2;
                    Intent intent = new Intent(NewsListTech.this, DetailNewsActivity.class);
                    intent.putExtra("newsType", NewsApplication.TECH_NEWS);
                    intent.putExtra("location", location);
                    intent.putStringArrayListExtra("newslist", arrayList);
                    intent.putStringArrayListExtra("newsIcons", newsIconList);
                    startActivity(intent);
                }
            });

            listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Passing false refreshes without showing the full-screen progress view.
                    LoadNew(false);
                    newsAdapter.notifyDataSetChanged();
                }
            });
            // Stops the pull-to-refresh animation whenever data arrives.
            listView.onRefreshComplete();

            listView.setonFooterRefreshListener(new PullToRefreshListView.OnFooterRefreshListener() {
                @Override
                public void onFooterRefresh() {
                    if (!MatcherObject.MatcherStringChar(btnMore.getText().toString())) {
                        isNext = true;
                        LoadMore();
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            // The no-network view appears only when nothing has loaded yet and there is no
            // connection; an empty result with existing data leaves the list as it is.
            if (arrayList == null && !DeviceInfoUtils.checkNet()) {
                listView.setVisibility(View.GONE);
                myprogresView.setVisibility(View.GONE);
                noNetView.setVisibility(View.VISIBLE);
                noNetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCreate(null);
                        myprogresView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }


    private Boolean isNext = false;
    ArrayList<String> arrayList = null;
    ArrayList<String> newsIconList = new ArrayList<String>();
    /**
     * Starts as MODE_NEW; LoadMore switches it to MODE_MORE and LoadNew switches it back.
     */
    private int mode = NewsApplication.MODE_NEW;

    /**
     * 加载更多
     */
    private void LoadMore() {
        // The loading label acts as the busy marker checked by the button and footer listeners.
        btnMore.setText(R.string.loading);
        mode = NewsApplication.MODE_MORE;
        newTask();
    }

    /**
     * 加载刷新
     */
    void LoadNew(boolean showprogress) {
        // Clearing isNext and minId makes the next refresh replace the list from the start.
        isNext = false;
        if (showprogress && myprogresView != null) {
            myprogresView.setVisibility(View.VISIBLE);
        }
        minId = 0;
        mode = NewsApplication.MODE_NEW;
        newTask();
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置Gallery
     */
    private class myTopPicNewsTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a background thread; onPostExecute gets the result on the UI thread.
            NewsHelper newsHelper = new NewsHelper(NewsListTech.this);
            return newsHelper.GetNewsTopPic(NewsApplication.TECH_TOP_IMG);
        }

        @Override
        protected void onPostExecute(Object result) {
            newstoppic = (List<News>) result;
            // A null or empty result returns early and keeps the placeholders, so the header stays
            // inert.
            if (newstoppic != null && newstoppic.size() > 0) {
                titles.clear();
                urls.clear();
                ids.clear();
            } else {
                return;
            }
            for (News temp : newstoppic) {
                titles.add(temp.getTitle());
                urls.add(temp.getIcon());
                ids.add(temp.getId() + "");
            }
            // Only the first top-picture entry is shown, matching the header click, which always
            // opens index 0.
            titleText.setText(titles.get(0));
            ImageManager2.from(NewsListTech.this).displayImage(topBigImg, urls.get(0), R.drawable.focus_default);
            if (NewsApplication.IsNight()) {
                topBigImg.setAlpha(100);
            }
        }
    }

}
