/*
 * Settings screen built from a preference XML whose checkboxes are seeded from NewsApplication
 * getters, with action entries that open the account, about, feedback and offline-download
 * screens, check for updates, and clear cached files. Leaving by the back key, the title text or
 * the back image runs the same three steps in the same order: reload the open news lists, call
 * setPushNews on the application, then finish. The cache figure is the summed size of the internal
 * files dir, the cache dir and a temp picture folder under the external storage root. Clearing
 * runs on a worker thread that reports back through a Handler toast.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CacheManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.FileUtils;
import com.telnevan.newsclient.util.UserPreferences;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

@SuppressLint("HandlerLeak")
public class SettingActivity extends PreferenceActivity {
	/**
	 * Checkbox entries looked up by key in onCreate; this class only seeds their checked state
	 * from the application, and the preference framework stores later toggles.
	 */
	CheckBoxPreference screenctrl, donelogo, readnopic, importantnews,
			ischeckupdate, leftrightctrl, leftrightback, ishideTail, downpic;
	ListPreference textsize;
	/**
	 * Action entries whose click listeners open other screens or run a task instead of storing a
	 * value.
	 */
	Preference about, checkupdate, feedback, cache, account,offlinedowload;
	NewsApplication newsApplication;
	SharedPreferences mPreferences;
	private ImageView topback;
	private TextView topTitle;
	PreferenceScreen preferencescreen;

	/**
	 * Forwards the pause to the analytics and push libraries; onResume makes the matching resume
	 * calls.
	 */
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

	/* 返回键：刷新列表后关闭设置页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled; it reloads the lists and pushes the settings before
		// closing, like the two top-bar listeners in onCreate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			readModeRefresh();
			newsApplication.setPushNews();
			finish();
		}
		return false;
	}

	/**
	 * Each list screen is reached through its static instance field and is skipped while that is
	 * null. The main list always reloads when present, but each category list reloads only when
	 * its own refresh flag is set.
	 */
	private void readModeRefresh() {
		if (NewsListActivity.newsListActivity != null) {
			NewsListActivity.newsListActivity.LoadNew(false);
		}

		if (NewsListHardware.newsListHardware != null
				&& NewsListHardware.newsListHardware.refreshHardware) {
			NewsListHardware.newsListHardware.LoadNew(false);
		}
		if (NewsListSoftware.newsListSoftware != null
				&& NewsListSoftware.newsListSoftware.refreshSoftware) {
			NewsListSoftware.newsListSoftware.LoadNew(false);
		}
		if (NewsListPhone.newsListPhone != null
				&& NewsListPhone.newsListPhone.refreshPhone) {
			NewsListPhone.newsListPhone.LoadNew(false);
		}
		if (NewsListTech.newsListTech != null
				&& NewsListTech.newsListTech.refreshTech) {
			NewsListTech.newsListTech.LoadNew(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands error reporting for this screen to the analytics library.
		MobclickAgent.onError(this);
		addPreferencesFromResource(R.xml.setting);
		setContentView(R.layout.setting);
		newsApplication = (NewsApplication) getApplication();
		// Registers this screen by name with the application's service.
		newsApplication.mainService.addActivity(this, "SettingActivity");
		topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readModeRefresh();
				newsApplication.setPushNews();
				finish();
			}
		});
		// 返回
		topback = (ImageView) findViewById(R.id.topback);

		topback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				readModeRefresh();
				newsApplication.setPushNews();
				finish();
			}
		});

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferencescreen = SettingActivity.this.getPreferenceScreen();
		importantnews = (CheckBoxPreference) preferencescreen
				.findPreference("importantnews");
		// Seeds the box from the application's current setting so the screen shows the stored
		// state.
		importantnews.setChecked(newsApplication.IsPushImportantNews());

		ishideTail = (CheckBoxPreference) preferencescreen
				.findPreference("ishidetail");
		ishideTail.setChecked(newsApplication.IsHideTail());
		// The listener returns true and adds no action; the toggle itself is left to the checkbox.
		ishideTail
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						return true;
					}
				});

		downpic = (CheckBoxPreference) preferencescreen
				.findPreference("downpic");
		downpic.setChecked(newsApplication.IsForbidAutoDownPic());
		screenctrl = (CheckBoxPreference) preferencescreen
				.findPreference("screenctrl");
		screenctrl.setChecked(newsApplication.IsFullScreen());
		donelogo = (CheckBoxPreference) preferencescreen
				.findPreference("donelogo");
		donelogo.setChecked(newsApplication.IsDoneLogo());
		readnopic = (CheckBoxPreference) preferencescreen
				.findPreference("readnopic");
		readnopic.setChecked(newsApplication.IsReadNoPic());

		leftrightctrl = (CheckBoxPreference) preferencescreen
				.findPreference("leftrightctrl");
		leftrightctrl.setChecked(NewsApplication.IsLeftRightFy());
		// When the application flag reports left-right paging on, forces this box checked and
		// clears the left-right-back box, so the two options are not shown on together.
		leftrightctrl
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (NewsApplication.IsLeftRightFy()) {
							leftrightctrl = (CheckBoxPreference) preferencescreen
									.findPreference("leftrightctrl");
							leftrightctrl.setChecked(true);
							leftrightback = (CheckBoxPreference) preferencescreen
									.findPreference("leftrightback");
							leftrightback.setChecked(false);
						}
						return true;
					}
				});

		leftrightback = (CheckBoxPreference) preferencescreen
				.findPreference("leftrightback");
		leftrightback.setChecked(NewsApplication.IsLeftRightBack());
		// Mirror of the leftrightctrl listener: when this option reports on, it stays checked and
		// the paging box is cleared.
		leftrightback
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (NewsApplication.IsLeftRightBack()) {
							leftrightback = (CheckBoxPreference) preferencescreen
									.findPreference("leftrightback");
							leftrightback.setChecked(true);
							leftrightctrl = (CheckBoxPreference) preferencescreen
									.findPreference("leftrightctrl");
							leftrightctrl.setChecked(false);
						}
						return true;
					}
				});

		ischeckupdate = (CheckBoxPreference) preferencescreen
				.findPreference("ischeckupdate");
		ischeckupdate.setChecked(NewsApplication.IsCheckUpdate());
		textsize = (ListPreference) preferencescreen.findPreference("textsize");
		// Shows the readable name of the newly chosen size as the summary; an empty name leaves
		// the old summary. Returning true lets the ListPreference keep the new value.
		textsize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String textname = NewsApplication.GetTextSizeName(newValue
						.toString());
				if (!textname.equals("")) {
					textsize.setSummary(textname);
				}
				return true;
			}
		});
		// Sets the starting summary from the stored size, using the same empty-name rule as the
		// change listener.
		String strtextsize = NewsApplication.GetTextSize();
		String textname = NewsApplication.GetTextSizeName(strtextsize);
		if (!textname.equals("")) {
			textsize.setSummary(textname);
		}

		account = preferencescreen.findPreference("account");
		account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent it = new Intent(SettingActivity.this,
						AccountActivity.class);
				startActivity(it);

				return true;
			}
		});

		// 清理Cache
		long cache_size = 0;
		// Stays "0KB" when external storage is not mounted, or when the three folders sum to zero
		// bytes.
		String cache_str = "0KB";
		if (DeviceInfoUtils.isSDCardMounted()
				|| DeviceInfoUtils.isSDCardMountedReadOnly()) {
			File dbf = getFilesDir();
			File cdir = getCacheDir();
			// The same temp picture folder is emptied again in clearAppCache, so the shown size
			// and the cleared files match.
			File picnewdir = new File(FileUtils.sd_card_root + "telnevan/temp_pic/");
			cache_size += FileUtils.getDirSize(dbf);
			cache_size += FileUtils.getDirSize(cdir);
			cache_size += FileUtils.getDirSize(picnewdir);
			if (cache_size > 0)
				cache_str = FileUtils.formatFileSize(cache_size);
		}
		cache = this.findPreference("cache");
		cache.setSummary(cache_str);

		cache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Created inside the click on the UI thread, so its toasts run there even though
				// the clearing thread sends the message.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							Toast.makeText(SettingActivity.this, "缓存清除成功",
									Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(SettingActivity.this, "缓存清除失败",
									Toast.LENGTH_SHORT).show();
					}
				};
				// clearAppCache runs off the UI thread; any exception turns into what = -1 and a
				// failure toast instead of ending the thread silently.
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							SettingActivity.this.clearAppCache();
							msg.what = 1;
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;
						}
						handler.sendMessage(msg);
					}
				}.start();
				// Set at once, without waiting for the worker thread's result.
				cache.setSummary("0KB");
				return true;
			}
		});
		// 意见反馈
		feedback = this.findPreference("feedback");
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				FeedbackAgent agent = new FeedbackAgent(SettingActivity.this);
				agent.startFeedbackActivity();
				return true;
			}
		});

		// 检查更新
		checkupdate = this.findPreference("checkupdate");
		checkupdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Resets the update library's options, allows checking on any network, then starts
				// a forced check; auto popup is turned off so the listener below decides what to
				// show.
				UmengUpdateAgent.setDefault();
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.forceUpdate(SettingActivity.this);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {
							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								// 0 opens the library's update dialog, 1 and 3 show a toast; any
								// other status shows nothing.
								switch (updateStatus) {
								case 0: // has update
									UmengUpdateAgent.showUpdateDialog(
											SettingActivity.this, updateInfo);
									break;
								case 1: // has no update
									Toast.makeText(SettingActivity.this,
											"没有更新", Toast.LENGTH_SHORT)
											.show();
									break;
								case 3: // time out
									Toast.makeText(SettingActivity.this, "超时",
											Toast.LENGTH_SHORT).show();
									break;

								}
							}
						});
				return true;
			}
		});
		// 关于我们
		about = this.findPreference("about");
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent);
				return true;
			}
		});
		//离线下载
		offlinedowload=this.findPreference("offlinedownload");
		offlinedowload.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intentOffline=new Intent(SettingActivity.this,OfflineDownloadSettingActivity.class);
				startActivity(intentOffline);
				return true;
			}
		});
	}

	/**
	 * Called from the worker thread in the cache click; exceptions here are caught there and
	 * reported as a failed clear.
	 */
	public void clearAppCache() {
		// 清除webview的缓存
		File file = CacheManager.getCacheFileBaseDir();
		if (file != null && file.exists() && file.isDirectory()) {
			// Deletes only the direct children, then the folder itself; File.delete fails on a
			// non-empty subfolder, so nested folders stay. A null listFiles result throws, ending
			// the clear as failed.
			for (File item : file.listFiles()) {
				item.delete();
			}
			file.delete();
		}

		// 清除数据缓存
		clearCacheFolder(getFilesDir(), System.currentTimeMillis());
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
		clearCacheFolder(new File(FileUtils.sd_card_root + "telnevan/temp_pic/"),
				System.currentTimeMillis());

		// Also drops the saved start logo through UserPreferences.
		UserPreferences.clearStartLogo(this);
	}

	/*
	 * 清除缓存目录
	 * 
	 * @param dir 目录
	 * 
	 * @param curTime 当前系统时间
	 * 
	 * @return 删除的文件数
	 */
	private int clearCacheFolder(File dir, long curTime) {
		// Walks the tree depth first and returns how many files and folders it deleted. Example: a
		// folder holding a.jpg and sub/b.jpg, both older than curTime, deletes b.jpg, then sub
		// once empty, then a.jpg, returning 3. A null or non-directory dir returns 0.
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					// Empties a subfolder first, because File.delete only removes a folder that is
					// already empty.
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}
					// A file written at or after curTime is kept; a failed delete is not counted.
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}
}
