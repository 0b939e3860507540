/*
 * Asks the server for a user id, keeps it in a static field of DeviceIdProvider, and writes it as
 * UTF-8 to a fixed file at the external storage root.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 向服务器取用户 id，记在 DeviceIdProvider 中并保存到 sdcard/kingdid。
 */
final class UserIdThread extends Thread {
	static final String URL = "https://stats.example/uid?";

	private final DeviceIdProvider provider;

	UserIdThread(DeviceIdProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		try {
			String uid = new JSONObject(HttpHelper.get(URL + provider.buildQueryString())).getString("uid");
			if (TextUtils.isEmpty(uid))
				return;
			// Set before the file write, so the id stays in memory even if writing fails.
			DeviceIdProvider.cachedUserId = uid;
			FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "kingdid"));
			try {
				out.write(uid.getBytes("UTF-8"));
			} finally {
				// The stream is closed even when write throws.
				out.close();
			}
		} catch (Exception e) {
		}
	}
}
