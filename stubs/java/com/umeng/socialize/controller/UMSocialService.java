// 替身 (stand-in): 代替友盟社会化分享 SDK (Umeng Social, share and account binding) 的 com.umeng.socialize.controller.UMSocialService.
// 分享：记下分享的文字、图片和各平台的内容 (标题、链接、图片)，openShare 只记次数，不弹分享面板。
// 授权绑定：doOauthVerify 直接完成授权并记住 (SharedPreferences)，直到 deleteOauth；回调在主线程。
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static final int ST_SUCCESSED = 200;
	// 所有 service 共用一份配置 (平台列表、SSO handler)
	private static SocializeConfig globalConfig = new SocializeConfig();

	private final SocializeEntity entity = new SocializeEntity();
	private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new HashMap<SHARE_MEDIA, BaseShareContent>();
	private String shareContent;
	private UMImage shareImage;
	private int openShareCount;

	UMSocialService() {
	}

	static SharedPreferences oauthPrefs(Context context) {
		return context.getSharedPreferences("umeng_socialize_oauth", Context.MODE_PRIVATE);
	}

	public SocializeConfig getConfig() {
		return globalConfig;
	}

	public void setGlobalConfig(SocializeConfig config) {
		globalConfig = config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent)
			platformContents.put(((BaseShareContent) media).getTargetPlatform(), (BaseShareContent) media);
		else
			shareImage = (UMImage) media;
	}

	public void openShare(Activity activity, boolean arg) {
		openShareCount++;
	}

	public String getShareContent() {
		return shareContent;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	public BaseShareContent getPlatformContent(SHARE_MEDIA platform) {
		return platformContents.get(platform);
	}

	public int getOpenShareCount() {
		return openShareCount;
	}

	public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				oauthPrefs(context).edit().putBoolean(platform.name(), true).commit();
				listener.onComplete(new Bundle(), platform);
			}
		});
	}

	public void deleteOauth(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				oauthPrefs(context).edit().remove(platform.name()).commit();
				listener.onComplete(ST_SUCCESSED, entity);
			}
		});
	}
}
