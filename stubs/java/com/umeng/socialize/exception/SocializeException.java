// 替身 (stand-in): 代替友盟社会化分享 SDK (Umeng Social, share and account binding) 的 com.umeng.socialize.exception.SocializeException.
// 替身的授权总是成功，不会抛出或回调它。
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
