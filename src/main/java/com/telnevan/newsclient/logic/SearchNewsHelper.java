/*
 * Searches news by keyword. A form carrying the keyword is posted to a search endpoint through
 * NewsApplication.httpClient, and the response body is parsed into News with JsonUtils. The public
 * method only supplies the URL, while getServiceValue builds the form, sends it and parses the
 * result.
 */
package com.telnevan.newsclient.logic;

import android.content.Context;

import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.util.JsonUtils;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 搜索服务
 * 
 * 
 */
public class SearchNewsHelper {
    /**
     * 获取与搜索关键字相关的新闻
     * 
     * @param newsKey
     *            :搜索关键字
     * @return List<News>
     * @throws Exception
     * **/
    public static List<News> getSearchNews(Context context, String newsKey)
            throws Exception {

        String url = "http://m.newsportal.example/app/search.ashx";
        return getServiceValue(context, url, newsKey);

    }

    /**
     * 调用服务具体方法
     * 
     * @param url
     * @param newsKey
     * @return List<News>
     */
    private static List<News> getServiceValue(Context context, String url,
            String newsKey) {
        // Stays "" unless a 200 response arrives. The parse further down runs in every case,
        // including on "".
        String ReturnString = "";
        HttpPost httppost = new HttpPost(url);
        httppost.addHeader("charset", HTTP.UTF_8);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // A null or empty keyword sends an empty form. Otherwise the keyword is URL-encoded
            // here, and UrlEncodedFormEntity encodes the form again, so "a b" becomes "a+b" and is
            // then sent as q=a%2Bb.
            if (newsKey != null && !newsKey.toString().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("q", URLEncoder
                        .encode(newsKey, "UTF-8")));
            }

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = NewsApplication.httpClient
                    .execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                ReturnString = EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Whatever the parser returns for the body, including for "", is returned as is, and a
        // runtime exception from parsing reaches the caller.
        JsonUtils jsonUtils = new JsonUtils();
        return jsonUtils.parseNewsFromJSON(ReturnString);
    }
}
