// 替身 (stand-in): 代替友盟自动更新 SDK 的 com.umeng.update.UpdateResponse (Umeng update).
// 替身从不报告新版本，所以它不带内容。
package com.umeng.update;

public class UpdateResponse {
}
