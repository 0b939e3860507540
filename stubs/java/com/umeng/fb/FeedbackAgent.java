// 替身 (stand-in): 代替友盟用户反馈 SDK 的 com.umeng.fb.FeedbackAgent (Umeng feedback).
// 不连反馈服务器：startFeedbackActivity 打开替身的 ConversationActivity，用户发送的反馈记在内存里。
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackAgent {
	/** 用户发送的反馈，按先后顺序 */
	public static final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	// 取开发者回复：替身没有回复可取
	public void sync() {
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, ConversationActivity.class));
	}
}
