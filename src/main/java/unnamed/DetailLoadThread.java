/*
 * Runs AppDetailActivity.loadAppDetails on a background thread, which DetailMessageHandler starts
 * on message 10.
 */
package unnamed;

import com.drarivik.kingmob.recommend.AppDetailActivity;

public final class DetailLoadThread extends Thread {
	final AppDetailActivity activity;
	private DetailLoadThread(AppDetailActivity activity) {
		this.activity = activity;	
	}

	/**
	 * The byte argument is ignored and only distinguishes this public constructor from the private
	 * one.
	 */
	public DetailLoadThread(AppDetailActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void run() {
		super.run();

		AppDetailActivity.loadAppDetails(activity);
	}
}
