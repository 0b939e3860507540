/*
 * Caches the images of one news page's HTML for offline reading. The constructor stores the HTML
 * and creates a WebImgFiles store, and ResultContent then parses the HTML with jsoup and walks
 * every img tag. Each tag's file name is checked against the store, and only images not already
 * there are downloaded through Net, retried while the device reports a network, and saved under
 * that name.
 */
package com.telnevan.newsclient.logic;

import android.content.Context;
import android.util.Log;

import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.Net;
import com.telnevan.newsclient.util.WebImgFiles;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 离线新闻处理
 */
public class DownLoadOfflineImg {
	private String content="";
	private Context context;
	private WebImgFiles webImgFiles;
	public DownLoadOfflineImg(Context Context,String source){
		content=source;
		context=Context;
		webImgFiles=new WebImgFiles(context);
	}
	
	/**
	 * 遍历新闻内容，获取图片的URL地址，保存本地
	 */
	public void ResultContent(){
        try{
            Document doc=Jsoup.parse(content);
            Elements es = doc.getElementsByTag("img");
		   if(es!=null){
			   for (Element e : es) {
				   String src=e.attr("src");//下载路径
                   if(src==null)
                       break;

                   int imgPathStartIndex=src.lastIndexOf("/")+1;
				   String fileName=src.substring(imgPathStartIndex, src.length());
				   boolean isExists = webImgFiles.compare(fileName);
				   if (!isExists) {
						Net net = new Net();
						byte[] resourceData = net.downloadResource(context, src);
                        int count=0;
						// 下载失败时重试，最多3次，断网则停止
						while (resourceData==null||resourceData.toString()=="") {
							resourceData = net.downloadResource(context, src);
                            // With repeated failures and the network up, count goes 1, 2, 3 on
                            // three in-loop calls, and the fourth in-loop call then breaks, for
                            // five downloads in all; with no network, the loop stops after its
                            // first call.
                            if(count<3&&DeviceInfoUtils.checkNet())
                            {
                                count+=1;
                                try{
                                    Thread.sleep(500);
                                }catch(Exception ex){}
                                Log.i("DownLoadOfflineImg", "尝试"+count+"次");
                            }
                            else
                            {
                                break;
                            }
						}
						// After a break the data may still be null, and then nothing is saved for
						// this image.
						if (resourceData != null)
							webImgFiles.saveImage(fileName,resourceData);
				   }
		       }
		   }		   
	    }catch(Exception ex)
		{
			 ex.printStackTrace();
		}
	}
}
