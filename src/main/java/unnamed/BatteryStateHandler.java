/*
 * On message 1024, compares the helper's online flag with the last value it reported. If they
 * differ, it notifies each registered listener of the new state, from last to first.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class BatteryStateHandler extends Handler {
	final NetExceptionHelper battery;

	BatteryStateHandler(NetExceptionHelper helper, Looper looper) {
		super(looper);
		this.battery = helper;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1024:
			if (this.battery.lastOnline != this.battery.online) {
				if (NetExceptionHelper.debug) {
					Log.i("KBattery", LogUtil.formatMessage(NetExceptionHelper.TAG, "state changed from pre"));
				}
				if (this.battery.listeners != null) {
					int j = this.battery.listeners.size();
					for (int i = j - 1; i >= 0; --i) {
						((BatteryStateListener) battery.listeners.get(i)).onStateChanged(battery.online);
					}
				}
				// Recording the state after notifying means later messages with no change skip the
				// listeners.
				this.battery.lastOnline = this.battery.online;
			}
			break;
		}
	}
}
