// 替身 (stand-in): 代替友盟社会化分享 SDK (Umeng Social, share and account binding) 的 com.umeng.socialize.sso.TencentWBSsoHandler.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
	public TencentWBSsoHandler() {
		super(5669);
	}
}
