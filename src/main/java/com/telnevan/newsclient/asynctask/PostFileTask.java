/*
 * Logs a user in on a background thread by posting username, password and skey as a form to
 * RequestURL through the shared NewsApplication.httpClient, with a spinner shown meanwhile.
 * doInBackground returns the response body on HTTP 200 and an empty string otherwise or on I/O
 * failure. onPostExecute parses that body as an integer: a value above 1 is sent to
 * loginResultHandler as "userid", other numbers or non-numeric text show a wrong-credentials
 * toast, and an empty body shows a network toast. The dialog is dismissed in each of these
 * branches.
 */
package com.telnevan.newsclient.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.Users;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PostFileTask extends AsyncTask<Object, Integer, String> {
	private Context context = null;
	private ProgressDialog dialog = null;
	//异步提交登录信息
	private String RequestURL,keyvalue,encode; 
	private Users user;
	private Handler loginResultHandler; //登录成功后接收userid
	
	public PostFileTask(Context context, String RequestURL,Users user,
			String keyvalue,String encode,
			Handler loginResultHandler) {
		this.context = context;
		this.RequestURL=RequestURL;
		this.user=user;
		this.keyvalue=keyvalue;
		this.encode=encode;
		this.loginResultHandler=loginResultHandler;
	}

	@Override
	protected void onPreExecute() {
		// Created on the UI thread before the request starts; onPostExecute dismisses it.
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在登录...");
		dialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		// Stays empty unless the status is 200, so failed requests and non-OK responses both reach
		// onPostExecute as "".
		String ReturnString="";
		HttpPost httppost = new HttpPost(RequestURL);
		try 
		{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			// Username and password are URL-encoded with the given charset before going into the
			// form.
			nameValuePairs.add(new BasicNameValuePair("username",URLEncoder.encode(user.getUserName(), encode))); 
			nameValuePairs.add(new BasicNameValuePair("password",URLEncoder.encode(user.getUserPwd(), encode))); 
			nameValuePairs.add(new BasicNameValuePair("skey",keyvalue));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Protocol and I/O exceptions are caught below and leave ReturnString empty.
			HttpResponse response =NewsApplication.httpClient.execute(httppost);
			Log.i("提交数据：：","username:"+URLEncoder.encode(user.getUserName(), encode));
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				ReturnString=EntityUtils.toString(response.getEntity());
				Log.i("登陆返回值：：",ReturnString);
			}
		}
		catch (ClientProtocolException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
		
		return ReturnString;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		dialog.setProgress(progress[0]);
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result!=null && result.length()>0)
		{
					
		   try{
			   // A body of "25" parses to 25 and is forwarded, "1" or "0" takes the else branch,
			   // and "error" throws NumberFormatException.
			   int temp = Integer.parseInt(result);
			   if(temp>1)		
			   {
				    //传递userid
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("userid", result);		      
					msg.setData(bundle);
					loginResultHandler.sendMessage(msg);	
				   
				dialog.dismiss();
			   } 	   
			   else
			   {
				Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			   }	
		   }
		   catch(NumberFormatException ex)
		   {
			   Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_LONG).show();
				dialog.dismiss();
		   }
		}
		else
		{
		   //断网处理...服务器没有数据...	
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_LONG).show();
			dialog.dismiss();
			return;
		}
		
	}
}
