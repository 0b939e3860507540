// 替身 (stand-in): 代替友盟社会化分享 SDK (Umeng Social) 的 com.umeng.socialize.media.UMediaObject: 可交给 UMSocialService.setShareMedia 的分享内容。
package com.umeng.socialize.media;

public interface UMediaObject {
}
