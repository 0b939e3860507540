// 替身 (stand-in): 代替友盟社会化分享 SDK (Umeng Social, share and account binding) 的 com.umeng.socialize.controller.UMInfoAgent.
// 从 UMSocialService 记下的授权状态回答。
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {
	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return UMSocialService.oauthPrefs(context).getBoolean(platform.name(), false);
	}
}
