/*
 * Fetches the start image response from a fixed server URL by posting the start-logo MD5 string
 * stored in user preferences. getStartImage supplies the URL, and getServiceValue builds the form
 * POST, runs it on the application's shared HTTP client and returns the body text. An empty string
 * comes back on any non-200 status or when the request throws ClientProtocolException or
 * IOException, which are only printed.
 */
package com.telnevan.newsclient.logic;

import android.content.Context;

import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.util.UserPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 启动图片服务
 * 
 * 
 */
public class StartImageHelper {
    /**
     * 获取启动图片
     * 
     * @return
     * @throws Exception
     */
    public static String getStartImage(Context context) throws Exception {
        String url = "http://m.newsportal.example/app/downimg.ashx";
        return getServiceValue(context, url);

    }

    /**
     * 调用服务具体方法
     * 
     * @param url
     * @return String
     */
    private static String getServiceValue(Context context, String url) {
        String ReturnString = "";
        HttpPost httppost = new HttpPost(url);
        // A plain header named charset, separate from the Content-Type that the form entity sets.
        httppost.addHeader("charset", HTTP.UTF_8);
        String md5 = UserPreferences.getStartLogo(context);
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            // 上传当前启动图片的md5
            nameValuePairs.add(new BasicNameValuePair("md5", md5));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = NewsApplication.httpClient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Reads the whole body as one string, consuming the entity.
                ReturnString = EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ReturnString;
    }

}
