/*
 * Drives the app detail screen from messages. Message 10 starts the background load and shows the
 * loading progress bar and text. Codes 190 to 193 report the load outcome through showLoadResult,
 * and any other code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drarivik.kingmob.recommend.AppDetailActivity;

public final class DetailMessageHandler extends Handler {
	final AppDetailActivity activity;
	
	public DetailMessageHandler(final AppDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 10: {
				new DetailLoadThread(activity, (byte) 0).start();

				activity.findViewById(ResourceHelper
						.getResourceId(activity, "kmob_app_detail_loading_progressbar"))
						.setVisibility(View.VISIBLE);
				AppDetailActivity.getProgressText(activity)
						.setText(ResourceHelper.getResourceId(activity, "kmob_loading_app"));
				break;
			}
			// 190 is the only outcome that also calls populateDetails. 191 to 193 only change the
			// result display.
			case 190: {
				AppDetailActivity.showLoadResult(activity, 190);
				AppDetailActivity.populateDetails(activity);
				break;
			}
			case 191:
				AppDetailActivity.showLoadResult(activity, 191);
				break;
			case 192:
				AppDetailActivity.showLoadResult(activity, 192);
				break;
			case 193:
				AppDetailActivity.showLoadResult(activity, 193);
				break;
		}
	}
}
