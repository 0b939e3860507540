// 替身 (stand-in): 代替友盟社会化分享 SDK (Umeng Social, share and account binding) 的 com.umeng.socialize.bean.SocializeEntity.
// 只作回调参数：每个 UMSocialService 一个。
package com.umeng.socialize.bean;

public class SocializeEntity {
}
