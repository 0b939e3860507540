// 替身 (stand-in): 代替友盟社会化分享 SDK (Umeng Social, share and account binding) 的 com.umeng.socialize.bean.SHARE_MEDIA.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, SINA, QQ, QZONE, WEIXIN, TENCENT, RENREN, SMS, DOUBAN, EMAIL
}
