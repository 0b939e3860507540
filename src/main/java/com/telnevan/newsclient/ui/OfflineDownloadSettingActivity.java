/*
 * Shows the offline-download settings: the offline content type (image-and-text or text only),
 * Wi-Fi auto-download, and which channels to download offline. Content type and auto-download are
 * saved through UserPreferences as soon as they change. Channel choices are kept in memory until
 * the screen closes. Each channel's state lives in two places that every handler updates together:
 * the adapter's static position-to-Boolean map drives the check marks, and each ColumnOrder's
 * offline flag (0 = download, 1 = skip) is what gets stored. The count of selected channels
 * decides the select-all box. Tapping the title, the back arrow or the Back key starts a
 * background task that writes every flag to the database, then closes the screen.
 */
package com.telnevan.newsclient.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.ColumnOrderAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.db.ColumnOrderDBHelper;
import com.telnevan.newsclient.model.ColumnOrder;
import com.telnevan.newsclient.util.UserPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/*
 * 离线下载设置
 */
public class OfflineDownloadSettingActivity extends Activity {
	public static OfflineDownloadSettingActivity offlineDownloadSettingActivity=null;   // 目前的Activity对象的实例
	
	/**
	 * Static handles to this screen's list and adapter for use from outside the instance; only
	 * listViewbg and channelsAdapterbg are assigned in this class.
	 */
	public static ListView listViewbg = null;
	public static TextView tv_wifiofflinesetting = null;
	public static ColumnOrderAdapter channelsAdapterbg = null;
	public static View noNetViewbg = null;
	public static View myprogressViewbg = null;
	public static int offlineDownloadItems=0;//　记录离线下载频道的个数
	
	/**
	 * Codes stored through UserPreferences for the offline content type: 0 for image-and-text, 1
	 * for text only.
	 */
	private final int IMAGE_TEXT = 0;
	private final int TEXT = 1;

	private LinearLayout bgColor = null;
	private TextView topTitle = null;
	private ImageView topback = null;
	
	static SharedPreferences settings;
	
	NewsApplication newsApplication;
	
	// 离线内容类型(图文/纯文字)
	private RadioGroup rg_contentType;
	private RadioButton rb_image_text = null;
	private RadioButton rb_text;

	
	// 定义离线下载变量
	private LinearLayout layout_read_setting;
	private CheckBox cboxOfflineDownload;
	
	// 离线下载的频道
	private ListView listView = null;
	private ColumnOrderAdapter columnOrderAdapter = null;
	ArrayList<ColumnOrder> columnOrders;
	ColumnOrderDBHelper columnOrderDBhelper;
	private LinearLayout header_layout;
	private CheckBox chxSelectAll;  // 全选所有频道

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_download_setting);
		MobclickAgent.onError(this);
		// 这里切记不能放到后面去
		columnOrderDBhelper = new ColumnOrderDBHelper(this);
		
		newsApplication = (NewsApplication) getApplication();
		
		newsApplication.mainService.addActivity(this,"SettingActivity");
		offlineDownloadSettingActivity=this;
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		init();
		// listView is only looked up inside init(), so it can be published only after init()
		// returns.
		listViewbg = listView;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void init() {
		bgColor = (LinearLayout) this.findViewById(R.id.offline_download_setting_relalayout);
		bgColor.setBackgroundColor(Color.parseColor("#f1f1f1"));

		topTitle = (TextView) this.findViewById(R.id.topTitle);
		// The title and the back arrow both save the channel flags and close the screen, like the
		// Back key.
		topTitle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateOfflineInfo();
			}
		});

		topback = (ImageView) this.findViewById(R.id.topback);
		topback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateOfflineInfo();
			}
		});

		// 文章查看模式
		rg_contentType = (RadioGroup) findViewById(R.id.rg_cotenttype);
		rb_image_text = (RadioButton) findViewById(R.id.rb_image_text);
		rb_text = (RadioButton) findViewById(R.id.rb_text);
		// A stored value of -1 is treated the same as IMAGE_TEXT, so image-and-text is the checked
		// option in both cases.
		int contentType = UserPreferences.getOfflineContentType(this);
		if (contentType == -1 || contentType == IMAGE_TEXT) {
			rb_image_text.setChecked(true);
		} else {
			rb_text.setChecked(true);
		}

		rg_contentType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
	
						// Each change is saved immediately, unlike the channel flags, which are
						// saved only when the screen closes.
						switch (checkedId) {
						case R.id.rb_image_text:
							UserPreferences.saveOfflineContentType(
									OfflineDownloadSettingActivity.this, IMAGE_TEXT);
							break;
						case R.id.rb_text:
							UserPreferences.saveOfflineContentType(
									OfflineDownloadSettingActivity.this, TEXT);
							break;
						}
					}
				});

		// 初始化离线设置
		layout_read_setting = (LinearLayout) findViewById(R.id.layout_read_setting);
		cboxOfflineDownload = (CheckBox) layout_read_setting
				.findViewById(R.id.cboxOfflineDownload);
		if (UserPreferences.getWifiAutoDownload(this)) {
			cboxOfflineDownload.setChecked(true);
		} else {
			cboxOfflineDownload.setChecked(false);
		}
		
		// 设置下载不下载事件
		cboxOfflineDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click listener runs after the box has toggled, so isChecked() already gives
				// the new value to store.
				if(cboxOfflineDownload.isChecked()){
					UserPreferences.saveWifiAutoDownload(OfflineDownloadSettingActivity.this, true);
				}else {
					UserPreferences.saveWifiAutoDownload(OfflineDownloadSettingActivity.this, false);
				}
			}
		});
		
		// 设置需要离线下载的频道(对于ListView的设置)
		initChannelsData();
		
		// 离线下载ListView
		listView = (ListView) findViewById(R.id.lvofflinesetting);
		listView.setCacheColorHint(0); // 滚动时不显示缓存背景色
	
		// With no channels the screen stops here: the list gets no adapter, the select-all box
		// gets no listener, and channelsAdapterbg is not updated.
		if (columnOrders == null || columnOrders.size() == 0) {
            return;
        }
		
		// 初始化Adapter
		columnOrderAdapter = new ColumnOrderAdapter(this, columnOrders);
		
		// 设置headerView
		header_layout = (LinearLayout) findViewById(R.id.layout_offline_item_header);
		chxSelectAll =  (CheckBox) header_layout.findViewById(R.id.chxSelectAll);
		
		// 设置chxSelectAll是否被选中
		if(offlineDownloadItems < columnOrders.size()){
			chxSelectAll.setChecked(false);
		}else {
			chxSelectAll.setChecked(true);
		}

		// 添加全部事件监听
		chxSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chxSelectAll.isChecked()){  // 选中
					// Sets the map entry and the model flag for every position, then sets the
					// count directly instead of adjusting it, so it cannot drift from the list
					// size.
					for (int i = 0; i < columnOrders.size(); i++) {
						ColumnOrderAdapter.getIsSelected().put(i, true);
						columnOrders.get(i).setColumnOrderIsOffline(0);
					}
					offlineDownloadItems=columnOrders.size();
				}else {  // 不选中
					for (int i = 0; i < columnOrders.size(); i++) {
						ColumnOrderAdapter.getIsSelected().put(i, false);
						columnOrders.get(i).setColumnOrderIsOffline(1);
					}
					offlineDownloadItems=0;  // 这个时候为0
				}

				columnOrderAdapter.notifyDataSetChanged();
			}
		});
		
		// 选中某一个频道的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection map decides the direction of the toggle. The count moves by one
				// and is then compared with the list size; for example, 3 of 4 selected plus a tap
				// on the fourth gives 4, which checks select-all.
				if (ColumnOrderAdapter.getIsSelected().get(position)) {
					ColumnOrderAdapter.getIsSelected().put(position, false);
					offlineDownloadItems--;
					// header_layout is found in the activity layout and is not added to the list
					// as a header, so position indexes columnOrders directly.
					columnOrders.get(position).setColumnOrderIsOffline(1); // 设置下载状态为'1'(离线不下载)
				} else {
					ColumnOrderAdapter.getIsSelected().put(position, true);
					columnOrders.get(position).setColumnOrderIsOffline(0); // 设置下载状态'0'(离线下载)
					offlineDownloadItems ++;
				}
				if(offlineDownloadItems < columnOrders.size()){
					chxSelectAll.setChecked(false);
				}else {
					chxSelectAll.setChecked(true);
				}
				columnOrderAdapter.notifyDataSetChanged();
			}
		});

		listView.setAdapter(columnOrderAdapter);
		channelsAdapterbg = columnOrderAdapter;
	}
	
	/**
	 * Loads the channels with getColumnOrder(0) and counts those flagged 0. On a null or empty
	 * result it returns before resetting the count, so the static offlineDownloadItems keeps
	 * whatever value it already had.
	 */
	public void initChannelsData() {
		columnOrders = new ArrayList<ColumnOrder>();
		columnOrders = (ArrayList<ColumnOrder>) columnOrderDBhelper.getColumnOrder(0);		
		
		if(columnOrders == null || columnOrders.size() == 0){
			return;
		}
		
		offlineDownloadItems = 0;
		for (ColumnOrder s: columnOrders) {
            if (s.getColumnOrderIsOffline() == 0) {
            	offlineDownloadItems++;
            }
        }
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed. Every other key returns false without reaching the superclass.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updateOfflineInfo(); // for updating to DB
			handled = true;
		}
		return handled;
	}


	// for updating 'offline download' DB
	public void updateOfflineInfo() {
		// The task reads columnOrders and the helper from this instance on a background thread
		// while finish() closes the screen.
		new OfflineColumnOrderTask().execute();
		finish();
	}

	// writes the offline flag of each channel to the DB
	private class OfflineColumnOrderTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Channels are written one at a time; if one write throws, the stack trace is printed
			// and the loop goes on to the next channel.
			if (columnOrders != null) {
				for (int i = 0; i < columnOrders.size(); i++) {
					try {
						columnOrderDBhelper.updateIsOffLine(columnOrders.get(i).getColumnOrderId(),
								   columnOrders.get(i).getColumnOrderIsOffline());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
