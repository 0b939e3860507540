/*
 * Animates the download button text. Each message 1 shows one of three connect texts chosen by
 * arg1. It then posts a new message 1 through the progress handler, with arg1 incremented, after
 * the activity's progress delay.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kingmob.recommend.AppDetailActivity;

public final class LoadingHandler extends Handler {
	final AppDetailActivity activity;
	public LoadingHandler(final AppDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 1: {
				// arg1 % 3 cycles the indices 0, 1, 2, 0 and so on, so arg1 = 5 picks index 2. An
				// id of 0 leaves the button text as it was.
				int textId = AppDetailActivity.getConnectTextIds(activity)[message.arg1 % 3];
				if (textId != 0)
					AppDetailActivity.getDownloadButton(activity).setText(textId);
				AppDetailActivity.getProgressHandler(activity).sendMessageDelayed(
						AppDetailActivity.getProgressHandler(activity)
									.obtainMessage(1, ++message.arg1, 0),
						AppDetailActivity.getProgressDelay(activity));
				break;
			}
		}
	}
}
