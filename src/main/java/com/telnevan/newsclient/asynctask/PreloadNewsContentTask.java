/*
 * Fetches a news item's detail in the background through NewsApplication.newsHelper, so it can be
 * loaded directly later.
 */
package com.telnevan.newsclient.asynctask;

import android.os.AsyncTask;

import com.telnevan.newsclient.app.NewsApplication;

/**
 * @desc 异步预加载新闻详情，以便下次直接加载
 * */
public class PreloadNewsContentTask extends AsyncTask<Integer, Integer,Void>{
	@Override
	protected Void doInBackground(Integer... params) {
		// Only positive ids are fetched, and the result is discarded.
		if(params[0]>0){
			NewsApplication.newsHelper.GetNewsDetail(params[0],0);
		}
		return null;
	} 
}
