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

	static String cachedUserId;
	
	public DeviceIdProvider(Context context, String userTag, String productId){
		this.context = context;
		this.userTag = userTag;
		this.productId = productId;
	}

	public final String getUserId() {
		if (context != null && TextUtils.isEmpty(cachedUserId)) {
			cachedUserId = Settings.System.getString(context.getContentResolver(), "King_Msg_User_Id");
			if (TextUtils.isEmpty(cachedUserId)) {
				String s = readUserIdFromFile();
				cachedUserId = s;
				if (TextUtils.isEmpty(s)) {
					new UserIdThread(this).start();
					return cachedUserId;
				}
			}
		}
		return cachedUserId;
	}

	final String buildQueryString() {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("v=1");
		String s = "1";
		if (!TextUtils.isEmpty(productId)) {
			stringbuffer.append("&p=").append(productId);
			s = (new StringBuilder("1")).append(productId).toString();
		}
		if (!TextUtils.isEmpty(userTag)) {
			stringbuffer.append("&u=").append(userTag);
			s = (new StringBuilder(String.valueOf(s))).append(userTag).toString();
		}
		String s3 = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
		if (!TextUtils.isEmpty(s3)) {
			String s4 = s3.replace(":", "");
			stringbuffer.append("&m=").append(s4);
			s = (new StringBuilder(String.valueOf(s))).append(s4).toString();
		}
		String s5 = "";
		if (!TextUtils.isEmpty("")) {
			try {
				s5 = HttpHelper.get("");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(s5)) {
				String s6 = Hashing.extractIp(s5);
				if (!TextUtils.isEmpty(s6)) {
					stringbuffer.append("&ip=").append(s6);
					s = (new StringBuilder(String.valueOf(s))).append(URLEncoder.encode(s6)).toString();
				}
			}
		}
		TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService("phone");
		String s7;
		String s8;
		if (telephonymanager == null) {
			s7 = null;
		} else {
			s7 = telephonymanager.getDeviceId();
		}
		if (!TextUtils.isEmpty(s7)) {
			stringbuffer.append("&e=").append(s7);
			s = (new StringBuilder(String.valueOf(s))).append(s7).toString();
		}
		s8 = (new StringBuilder(String.valueOf(s))).append("YOUR_SIGN_SALT").toString();
		stringbuffer.append("&s=").append(Hashing.digest(s8));
		return stringbuffer.toString();
	}

	private static String readUserIdFromFile() {
		String mac = null;
		FileInputStream fi = null;
		String path;
		try {
			path = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())))
					.append(File.separator).append("kingdid").toString();
			File file = new File(path);
			if (file.exists()) {
				fi = new FileInputStream(file);
				byte[] buffer = new byte[255];
				int n = fi.read(buffer);
				mac = n > 0 ? new String(buffer, 0, n) : null;
			}
		} catch (Exception e) {
		} finally {
			if (fi != null)
				try {
					fi.close();
				} catch (Exception e) {
				}
		}
		return mac;
	}


}
