/*
 * Provides a per-device user id and a signed query string built from device identifiers. getUserId
 * checks a static cache, then a system setting, then a file on external storage, and if all are
 * empty starts a background thread, returning whatever is cached at that moment. buildQueryString
 * appends each non-empty identifier as a parameter and concatenates the same values, in the same
 * order, into a sign source that is salted and digested into the s parameter.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

public final class DeviceIdProvider {

	Context context;

	String userTag;

	private String productId;

	/**
	 * Static, so a value found by any instance is shared with all of them; once it is non-empty,
	 * getUserId does no further lookups.
	 */
	static String cachedUserId;
	
	public DeviceIdProvider(Context context, String userTag, String productId){
		this.context = context;
		this.userTag = userTag;
		this.productId = productId;
	}

	public final String getUserId() {
		// With a null context, the cached value is returned unchanged, even if it is empty.
		if (context != null && TextUtils.isEmpty(cachedUserId)) {
			cachedUserId = Settings.System.getString(context.getContentResolver(), "King_Msg_User_Id");
			if (TextUtils.isEmpty(cachedUserId)) {
				String s = readUserIdFromFile();
				cachedUserId = s;
				if (TextUtils.isEmpty(s)) {
					// The thread receives this instance; the value returned here may still be null
					// or empty.
					new UserIdThread(this).start();
					return cachedUserId;
				}
			}
		}
		return cachedUserId;
	}

	final String buildQueryString() {
		StringBuffer query = new StringBuffer();
		query.append("v=1");
		// The sign source begins with "1", mirroring v=1, and grows only when the matching
		// parameter is appended.
		String signSource = "1";
		if (!TextUtils.isEmpty(productId)) {
			query.append("&p=").append(productId);
			signSource = (new StringBuilder("1")).append(productId).toString();
		}
		if (!TextUtils.isEmpty(userTag)) {
			query.append("&u=").append(userTag);
			signSource = (new StringBuilder(String.valueOf(signSource))).append(userTag).toString();
		}
		String mac = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
		if (!TextUtils.isEmpty(mac)) {
			// Colons are stripped before the MAC is used in both the query and the sign, e.g.
			// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
			String macNoColons = mac.replace(":", "");
			query.append("&m=").append(macNoColons);
			signSource = (new StringBuilder(String.valueOf(signSource))).append(macNoColons).toString();
		}
		String ipReply = "";
		if (!TextUtils.isEmpty("")) {
			try {
				ipReply = HttpHelper.get("");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(ipReply)) {
				String ip = Hashing.extractIp(ipReply);
				if (!TextUtils.isEmpty(ip)) {
					query.append("&ip=").append(ip);
					signSource = (new StringBuilder(String.valueOf(signSource))).append(URLEncoder.encode(ip)).toString();
				}
			}
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
		String deviceId;
		String salted;
		// When the telephony service is unavailable, the device id stays null and the e parameter
		// is skipped.
		if (telephonyManager == null) {
			deviceId = null;
		} else {
			deviceId = telephonyManager.getDeviceId();
		}
		if (!TextUtils.isEmpty(deviceId)) {
			query.append("&e=").append(deviceId);
			signSource = (new StringBuilder(String.valueOf(signSource))).append(deviceId).toString();
		}
		// The salt is added only to the sign source and never to the query.
		salted = (new StringBuilder(String.valueOf(signSource))).append("YOUR_SIGN_SALT").toString();
		query.append("&s=").append(Hashing.digest(salted));
		return query.toString();
	}

	private static String readUserIdFromFile() {
		String userId = null;
		FileInputStream fi = null;
		String path;
		try {
			path = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())))
					.append(File.separator).append("kingdid").toString();
			File file = new File(path);
			if (file.exists()) {
				// A single read of at most 255 bytes is decoded with the default charset; an empty
				// file or any exception yields null.
				fi = new FileInputStream(file);
				byte[] buffer = new byte[255];
				int n = fi.read(buffer);
				userId = n > 0 ? new String(buffer, 0, n) : null;
			}
		} catch (Exception e) {
		} finally {
			if (fi != null)
				try {
					fi.close();
				} catch (Exception e) {
				}
		}
		return userId;
	}


}
