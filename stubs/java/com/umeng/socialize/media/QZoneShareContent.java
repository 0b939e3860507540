// 替身 (stand-in): 代替友盟社会化分享 SDK (Umeng Social) 的 com.umeng.socialize.media.QZoneShareContent.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {
	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.QZONE;
	}
}
