/*
 * Base ActivityGroup for screens that share TelneVanActivity's static sliding menu. The back key
 * closes the menu if it is shown and otherwise runs a two-press exit, and the menu key toggles the
 * menu. A second back press within two seconds stops the app's services and push, asks the main
 * service to close its activities, opens the home screen, reinitializes push and finishes.
 */
package com.telnevan.newsclient.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;

public class BaseActivity extends ActivityGroup{
	NewsApplication newsApplication; 
	//用于程序退出时候防误按,退出处理.
	private long exitTime = 0;
	protected void onDestroy(){
		super.onDestroy(); 
		
	}
	protected void onPause() {
		super.onPause();
	}
	protected void onResume() {
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
		
	}
	
	/* 监听用户按键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu return true, so the default back handling never runs for them; all other
		// keys return false.
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			//滑动菜单,进入往回按退出滑动菜单的处理,其他退出程序.
			if (TelneVanActivity.slidingMenu.getMenu().isShown()) {
				TelneVanActivity.slidingMenu.showContent();
			} 
			else { //退出程序
				   ExitApp();
			}
		} else if(keyCode==KeyEvent.KEYCODE_MENU){//滑动菜单.
			//判断滑动菜单的显示或隐藏,显示的时候就隐藏显示内容
			if (TelneVanActivity.slidingMenu.getMenu().isShown()) {
				TelneVanActivity.slidingMenu.showContent();
			} else {
				TelneVanActivity.slidingMenu.showMenu();
			}
		}
		else
			flag = false;
		return flag;
	}
	
	/**
	 * 退出应用程序
	 */
	public void ExitApp() {
		// exitTime starts at 0, so the first press always shows the hint. For example, a press at
		// t followed by one at t+1500 ms exits, while one at t+2500 ms only shows the hint again
		// and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(BaseActivity.this, R.string.app_exit_two,
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Each service is stopped through an implicit intent built from its action string.
			Intent service = new Intent("com.telnevan.newsclient.logic.MainService");
			stopService(service);
			// 停止友盟下载服务
			Intent umservice = new Intent("com.umeng.common.net.DownloadingService");
			stopService(umservice);
			// 停止离线下载
			Intent offlineservice = new Intent("com.telnevan.newsclient.services.OfflineSerivice");
			stopService(offlineservice);
			// 停止清除
			Intent delservice = new Intent("com.telnevan.newsclient.services.DeleteCacheService");
			stopService(delservice);
			// 下载收藏
			Intent dcservice = new Intent("com.telnevan.newsclient.services.DownloadCollectNews");
			stopService(dcservice);
			JPushInterface.stopPush(getApplicationContext());
			Intent pushservice = new Intent("cn.jpush.android.service.PushService");
			stopService(pushservice);
			// 关闭所有界面并回到桌面
			newsApplication = (NewsApplication) getApplication();
			// The main service is asked to close its registered activities before the home screen
			// is started.
			newsApplication.mainService.appExit(BaseActivity.this);
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// 清除内存占有
			System.gc();
			System.runFinalization();
			// 重新初始化极光推送
			JPushInterface.init(this);
			newsApplication.setPushNews();
			finish();

		}
	}

	/**
	 * Confirmation-dialog alternative to ExitApp. The positive button only calls appExit, without
	 * stopping services or opening the home screen, and the negative button just dismisses the
	 * dialog.
	 */
	public void alertExit() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_exit_title)
				.setMessage(R.string.app_exit_desc)
				.setPositiveButton(R.string.app_exit_btn_setyes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								newsApplication = (NewsApplication) getApplication();
								newsApplication.mainService.appExit(BaseActivity.this);
							}
						})
				.setNegativeButton(R.string.app_exit_btn_setno,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
}
