package com.telnevan.newsclient.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.db.NewsDBHelper;
import com.telnevan.newsclient.db.SynCollectDBHelper;
import com.telnevan.newsclient.logic.MainService;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.util.APNManager;
import com.telnevan.newsclient.util.FileUtils;
import com.telnevan.newsclient.util.ProxyHttpClient;
import com.telnevan.newsclient.util.UserPreferences;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * @desc 总配置类 保存配置文件，以及需要用到的对象实例
 * */
public class NewsApplication extends Application {
	
	//是否是debug版本
	public static final boolean  ISDEBUG=true;
	
	// 保存需要的对象
	public static Context context = null;
	public static WindowManager mWindowManager = null;
	/**
	 * Built in onCreate, with the APN manager passed in when the current network is a WAP one;
	 * released by shutdownHttpClient.
	 */
	public static HttpClient httpClient = null;
	public static APNManager apnManager = null;
	public static NewsDBHelper newsDBHelper = null;
	public static NewsHelper newsHelper = null;
	public static SynCollectDBHelper synCollectDBHelper = null;
	
	public MainService mainService = null;
	
	
	//用户是否已登录
	public boolean isLogin=false;
	
	
	/**
	 * Keys for the four category news lists; each value equals its field name.
	 */
	public static final String NewsListTech = "NewsListTech"; // 科技
	public static final String NewsListHardware = "NewsListHardware"; // 硬件
	public static final String NewsListSoftware = "NewsListSoftware"; // 软件
	public static final String NewsListPhone = "NewsListPhone"; // 手机

	/**
	 * Numeric codes for news categories and their top-image lists; all values in this group differ
	 * from one another.
	 */
	public static final int NEW_NEWS = 0;
	public static final int HARD_NEWS = 1;
	public static final int SOFT_NEWS = 2;
	public static final int PHONE_NEWS = 3;
	public static final int TECH_NEWS = 4;
	public static final int IMG_NEWS = 5;
	public static final int REVIEW_NEWS = 11;
	public static final int HARDWARE_TOP_IMG = 168;
	public static final int SOFTWARE_TOP_IMG = 169;
	public static final int PHONE_TOP_IMG = 170;
	public static final int TECH_TOP_IMG = 171;
	
	/**
	 * NEW_NEWS and MODE_NEW share the value 0, so a value from one group must not be tested
	 * against constants of the other.
	 */
	public static final int MODE_NEW = 0;
	public static final int MODE_MORE = 1;

	// 已读
	public static final int IS_READ = 1;
	/**
	 * Passed by CollectNewsTask to UpdateIsCollect to mark an item collected, with DEL_COLLECT (0)
	 * to clear it; it shares the value 1 with IS_READ, so the value alone does not tell the two
	 * apart.
	 */
	public static final int IS_COLLECT = 1;

	// 离线阅读
	public static final int IS_OFFLINEREAD = 2;
	// 删除收藏
	public static final int DEL_COLLECT = 0;
	
	// 评论列表
	public static final String CommentsMainActivity = "CommentsMainActivity";
	public static final String CommentsDayActivity = "CommentsDayActivity";
	public static final String CommentsWeekActivity = "CommentsWeekActivity";
	public static final String MY_COMM_REPLY = "mycomm";
	
	
	public static final String CommentNewsActivity = "CommentNewsActivity";
	public static final String CommentNewActivity = "CommentNewActivity";
	public static final String CommentHotActivity = "CommentHotActivity";
	public static final String CommentsMyActivity = "CommentsMyActivity";
	
	
	//图片操作
    public static final String MainAtlasActivity="MainAtlasActivity";  
	public static final String MainReviewActivity = "MainReviewActivity";
	public static final String ImageActivity="ImageActivity";  
	public static final String ImagesActivity="ImagesActivity";  
	
	
	public static final String NewsListActivity = "NewsListActivity";
	public static final String NewsDetailActivity = "NewsDetailActivity";
	public static final String AccountActivity="AccountActivity";
	public static final String UserLoginActivity="UserLoginActivity";
	public static final String UserRegisterActivity="UserRegisterActivity";
	public static final String UserloginByQQActivity="UserloginByQQActivity";
	public static final String TelneVanActivity="TelneVanActivity";
	public static final String NewsMainActivity="NewsMainActivity";	//主界面
	
	public static final String DetailNewsActivity = "DetailNewsActivity";
	public static final String CollectNewsList = "CollectNewsList";
	public static final String AboutActivity="AboutActivity";
	public static final String SettingActivity="SettingActivity";
	
	public static final String OutLinkWeb="OutLinkWeb";
	
	@Override
	public void onCreate() {
		super.onCreate();
		context=this.getApplicationContext();
		// Must be set before any static preference reader runs; a reader called earlier hits a
		// null sp, catches the exception and returns its default.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		newsDBHelper = new NewsDBHelper(this);
		newsHelper = new NewsHelper(this);
		synCollectDBHelper = new SynCollectDBHelper(this);
		apnManager=new APNManager(this);
		
		// 判断是否是WAP网络(代理网络)
        if (apnManager.isWapNetwork()) {
        	// On a WAP (proxy) network the client is built with the APN manager so its proxy
        	// settings can be applied; any other network uses the plain constructor.
        	httpClient = new ProxyHttpClient(context,apnManager).getHttpClient();
        } 
        else
        {
        	httpClient = new ProxyHttpClient(context).getHttpClient();
        }
        
		//友盟：配置信息
        UmengUpdateAgent.setUpdateCheckConfig(false);
        
        // 配置需要分享的相关平台
        mController = UMServiceFactory.getUMSocialService("umeng share config", RequestType.SOCIAL);
        // Take the share service's config, replace its platform list with getSupportPlatforms,
        // then install it as the global config.
        SocializeConfig config = mController.getConfig();
        // 需要显示的sns平台列表
        config.setPlatforms(getSupportPlatforms());
        mController.setGlobalConfig(config);
        
		//启动主服务
		Intent intent = new Intent();
		// Start MainService as soon as the process starts.
		intent.setClass(this, MainService.class);
		startService(intent);	
		
        // 读取保存的配置信息;
       	int userLogin = UserPreferences.getUserLogin(this);
       				
        // 异常数据处理；
        if (userLogin < 0) {
       	// 不允许登录；
        	UserPreferences.saveUserLogin(this, 0);
       			}
       				
		//极光推送
		JPushInterface.init(this);  
		// Runs right after JPushInterface.init so the saved importantnews setting is applied to
		// push at startup.
		setPushNews();
	}
	
	
	/**
	 * @desc: 返回 ’是否推送重要快讯 ‘ 设置值
	 * @return
	 */
    public static final Boolean IsPushImportantNews() {
		// Each reader starts from the same default it passes to getBoolean, so that default comes
		// back both when the key is absent and when the read throws, e.g. sp still null or the key
		// stored as another type; importantnews, screenctrl, donelogo, leftrightctrl and
		// ischeckupdate default to true, the rest to false.
		Boolean importantnews=true;
		try{
			importantnews = sp.getBoolean("importantnews", true);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return importantnews;
	}
    /**
   	 * @desc: 返回 ’是否Wifi自动下载 ‘ 设置值
   	 * @return
   	 */
       public static final Boolean IsWifiAutoDownload() {
   		Boolean autodownload=false;
   		try{
   			autodownload = sp.getBoolean("autodownload", false);
   		}
   		catch(Exception ex){
   			ex.printStackTrace();
   		}
   		
   		return autodownload;
   	}
    
   /**
  	 * @desc: 返回 ’是否禁止自动下载图片 ‘ 设置值
  	 * @return
  	 */
      public static final Boolean IsForbidAutoDownPic() {
  		Boolean downpic=false;
  		try{
  			downpic = sp.getBoolean("downpic", false);
  		}
  		catch(Exception ex){
  			ex.printStackTrace();
  		}
  		
  		return downpic;
  	}
    
	/**
	 * @desc: 返回 ’是否全屏 ‘ 设置值
	 * @return
	 */
    public static final Boolean IsFullScreen() {
		Boolean  isFullScreen  =  true ;
		try {
			isFullScreen = sp.getBoolean("screenctrl" , true );
		} catch  (Exception ex) {
			ex.printStackTrace();   
		}
		
		return isFullScreen;
	}

	/**
	 * @desc: 返回 ’donelogo‘ 设置值
	 * @return
	 */
    public static final Boolean IsDoneLogo() {
		Boolean donelogo=true;
		try{
			donelogo = sp.getBoolean("donelogo", true);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return donelogo;
	}
	
	//判断是否是夜间模式
	 public static final Boolean IsNight() {
			Boolean isnight=false;
			try{
				isnight = sp.getBoolean("night", false);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			return isnight;
		}
	 
    public static final Boolean IsReadNoPic(){
    	Boolean readnopic=false;
    	try{
	    	 readnopic=sp.getBoolean("readnopic", false);
	    	}
		catch(Exception ex){
			ex.printStackTrace();
		}
    	
    	return readnopic;
    }
    
    public static final Boolean IsLeftRightFy(){
    	Boolean leftrightctrl=true;
    	try{
    		leftrightctrl=sp.getBoolean("leftrightctrl", true);
    	}
		catch(Exception ex){
			ex.printStackTrace();
		}
    	
    	return leftrightctrl;
    }
    
    public static final Boolean IsLeftRightBack(){
    	Boolean leftrightback=false;
    	try
    	{
    		leftrightback=sp.getBoolean("leftrightback", false);
    	}
		catch(Exception ex){
			ex.printStackTrace();
		}
    	
    	return leftrightback;
    }  
    
    
    public static final Boolean IsCheckUpdate(){
    	Boolean ischeckupdate=true;
    	try
    	{
    		ischeckupdate=sp.getBoolean("ischeckupdate", true);
    	}
		catch(Exception ex){
			ex.printStackTrace();
		}
    	
    	return ischeckupdate;
    }
    
    /**
     * @return String 正文字体大小。1-超大，2-大，3-中，4-小。
     * */
    public static final String GetTextSize(){
    	// Stored as a string code, "3" (medium) by default; GetTextSizeName and SetTextSize map
    	// the same four codes.
    	String textsize="3";
    	try
    	{
    		textsize=sp.getString("textsize", "3");
    	}
		catch(Exception ex){
			ex.printStackTrace();
		}
    	
    	return textsize;
    }
    
    /**
   	 * 返回正文字体大小的名称
     * @param  String strtextsize 正文字体大小。1-超大，2-大，3-中，4-小。
   	 * @return
   	 */
	public static final String GetTextSizeName(String strtextsize){
		try
		{
			String textname="";
			// A null argument throws here and is caught, giving ""; any code outside 1 to 4 also
			// yields "".
			if(strtextsize.equals("1"))
			{
				textname="超大";
			}
			else if(strtextsize.equals("2"))
			{
				textname="大";
			}
			else if(strtextsize.equals("3"))
			{
				textname="中";
			}
			else if(strtextsize.equals("4"))
			{
				textname="小";
			}
		   
			return textname;
    	}
		catch(Exception ex){			
			ex.printStackTrace();
		}
		
		return "";
	}
    
    
    /**
     * 按系统设置中的正文字体大小调整页面字体
     * */
    public final static void SetTextSize(WebView mainWebView)
    {
    	//正文字体大小。1-超大，2-大，3-中，4-小。
    	String strTextSize=GetTextSize();
    	
    	// A code outside 1 to 4 makes no call and leaves the page font unchanged; the page loaded
    	// in mainWebView must define the called function, e.g. the default "3" runs showMidSize().
    	if(strTextSize.equals("1"))
    	{
    		//超大
    		mainWebView.loadUrl("javascript:showSuperBigSize()");
    	}
    	else if(strTextSize.equals("2"))
    	{
    		//大
    		mainWebView.loadUrl("javascript:showBigSize()");
    	}
    	else if(strTextSize.equals("3"))
    	{
    		//中
    		mainWebView.loadUrl("javascript:showMidSize()");
    	}
    	else if(strTextSize.equals("4"))
    	{
    		//小
    		mainWebView.loadUrl("javascript:showSmallSize()");
    	}
    }
    
    /**
   	 * 返回 ’是否隐藏尾巴‘ 设置值
   	 * @return
   	 */
    public static final Boolean IsHideTail(){
      	Boolean ishidetail=false;
      	try
      	{
      		ishidetail=sp.getBoolean("ishidetail", false);
      	}
  		catch(Exception ex){			
  			ex.printStackTrace();
  		}
      	
      	return ishidetail;
      }
    
    
    /**
	 * @desc 跳入浏览器
	 * @param context 
	 * @param src
	 */
	public static final void openBrowser(Context context, String src) {

		try{
			// Extension of src as returned by FileUtils.getFileFormat, compared exactly with the
			// lowercase names below.
			String fnext=FileUtils.getFileFormat(src);
			
			//过滤非浏览器打开的图片
			if(fnext.equals("jpg")||fnext.equals("jpeg")||fnext.equals("png")||fnext.equals("gif")){}
			else{
				Uri uri = Uri.parse(src);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}
		}
		catch(Exception ex){
			// A parse or start failure, such as no app handling the URI, is only logged.
			ex.printStackTrace();
		}
	}

	  
  	/**
  	 * @desc：夜间模式设置
  	 * @param con
  	 * @param listview 
  	 */
    public static final void  setListViewBg(Context con,ListView listview)
  	{
  		// The night preference is read at call time, so calling again after the setting changes
  		// repaints with the other color.
  		if(IsNight())
  		{
  			listview.setBackgroundColor(con.getResources().getColor(R.color.night_bg));
  		}
  		else
  		{
  			listview.setBackgroundColor(con.getResources().getColor(R.color.main_bg_color));
  		}
  	}
  	
    /**
     * 设置布局背景
     * **/
    public static final void  setLinearLayoutBg(Context con,LinearLayout LayoutBg)
  	{
  		if(IsNight())
  		{
  			LayoutBg.setBackgroundColor(con.getResources().getColor(R.color.night_bg));
  		}
  		else
  		{
  			LayoutBg.setBackgroundColor(con.getResources().getColor(R.color.main_bg_color));
  		}
  	}
  	
  	
	/**
	 * Default preference store shared by all static readers; assigned in onCreate.
	 */
	private static SharedPreferences sp;
	
	@Override
	public void onLowMemory() {
		// 内存不足
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Release the pooled connections held by the shared client.
		shutdownHttpClient();
		System.gc();
	}

	public void shutdownHttpClient() {
		// Guards against a client that was never built because onCreate did not run, or one that
		// has no connection manager.
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * @desc: 设置推送状态
	 */
	public void setPushNews() {

		// Resume when enabled (the default), stop otherwise, so push follows the stored preference
		// as of this call.
		if (IsPushImportantNews()) {
			// 恢复动作
			//设置推送开启
			JPushInterface.resumePush(getApplicationContext());
		} else {
			// 停止动作
			JPushInterface.stopPush(getApplicationContext());
		}
	}
	
	
	/**
	 * Share controller held per instance; created and configured in onCreate.
	 */
	private UMSocialService mController = null;
	/**
	 * 配置您所需要的平台
	 * @return
	 */
	public static final SHARE_MEDIA[] getSupportPlatforms() {
		// Platforms are added in a fixed order, and toArray keeps that order in the returned
		// array.
		List<SHARE_MEDIA> lists = new ArrayList<SHARE_MEDIA>();
		lists.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		lists.add(SHARE_MEDIA.SINA);
		lists.add(SHARE_MEDIA.QQ);
		lists.add(SHARE_MEDIA.QZONE);
		lists.add(SHARE_MEDIA.WEIXIN);
		lists.add(SHARE_MEDIA.TENCENT);
		lists.add(SHARE_MEDIA.RENREN);
		lists.add(SHARE_MEDIA.SMS);
		return lists.toArray(new SHARE_MEDIA[lists.size()]);
	}

}
