// 替身 (stand-in): 代替友盟社会化分享 SDK (Umeng Social, share and account binding) 的 com.umeng.socialize.bean.SocializeConfig.
// 记下分享平台列表 (顺序) 和按 requestCode 登记的 SSO handler。
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(medias));
	}

	public void removePlatform(SHARE_MEDIA... medias) {
		platforms.removeAll(Arrays.asList(medias));
	}

	// 给出的平台按给出的顺序排在前面，其余的保持原顺序
	public void setPlatformOrder(SHARE_MEDIA... order) {
		List<SHARE_MEDIA> sorted = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA m : order)
			if (platforms.contains(m) && !sorted.contains(m))
				sorted.add(m);
		for (SHARE_MEDIA m : platforms)
			if (!sorted.contains(m))
				sorted.add(m);
		platforms = sorted;
	}

	// 打开微信、朋友圈、QQ 平台 (appId 和链接由替身忽略)
	public void supportWXPlatform(Context context, String appId, String url) {
		addPlatform(SHARE_MEDIA.WEIXIN);
	}

	public void supportWXCirclePlatform(Context context, String appId, String url) {
		addPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	public void supportQQPlatform(Activity activity, String appId, String url) {
		addPlatform(SHARE_MEDIA.QQ);
	}

	private void addPlatform(SHARE_MEDIA media) {
		if (!platforms.contains(media))
			platforms.add(media);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}
}
