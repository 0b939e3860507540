/*
 * Sends a user report in the background and shows a toast when it succeeds. The two string
 * parameters are parsed as integers and passed with the context to CommentsHelper.PostUserReport.
 * Any exception, including a bad number or a missing parameter, is logged and replaced by a fixed
 * error message.
 */
package com.telnevan.newsclient.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.telnevan.newsclient.logic.CommentsHelper;

public class UserReportTask extends AsyncTask<String, String, String> {

	private Context context;
	
	public UserReportTask(Context context) {
		
		this.context = context;		
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String result;
		CommentsHelper cHelper = new CommentsHelper();
		try {
			result = cHelper.PostUserReport(this.context,Integer.parseInt(params[0]), Integer.parseInt(params[1]));
		} catch (Exception e) {
			Log.i("举报异常：", e.toString());
			result = "网络异常";
		}
		
		return result;
	}
	protected void onProgressUpdate(String... values){
		 super.onProgressUpdate(values);  
	 }  
	protected void onPostExecute(String result){
		 super.onPostExecute(result);  
		 // Success is signalled only by an empty result, compared ignoring case, so the error
		 // message and any other non-empty reply show nothing.
		 if("".equalsIgnoreCase(result)){
			 Toast.makeText(this.context, "举报成功", Toast.LENGTH_SHORT).show();
		 }
	}

}
