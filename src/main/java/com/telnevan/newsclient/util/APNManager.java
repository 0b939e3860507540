/*
 * Decides once, at construction, whether the active connection is a mobile network on a WAP access
 * point and, if so, which proxy host to use. ProxyHttpClient reads the result through
 * isWapNetwork, getProxy and getProxyPort.
 */
package com.telnevan.newsclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断当前是否WAP接入点（cmwap/uniwap/3gwap/ctwap），给出其代理
 */
public class APNManager {
	private String proxy = null;
	/**
	 * The port is 80 for either proxy host.
	 */
	private int port = 80;

	public APNManager(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Only mobile networks are checked, so on Wi-Fi or with no active network proxy stays
			// null and requests go direct. The access point name is matched by lower-cased prefix,
			// so "CMWAP" matches too.
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
				String apn = info.getExtraInfo().toLowerCase();
				if (apn.startsWith("ctwap"))
					proxy = "10.0.0.200";
				else if (apn.startsWith("cmwap") || apn.startsWith("uniwap") || apn.startsWith("3gwap"))
					proxy = "10.0.0.172";
			}
		} catch (Exception e) {
			// Any failure, such as a missing permission, falls back to no proxy.
			proxy = null;
		}
	}

	public boolean isWapNetwork() {
		return proxy != null;
	}

	public String getProxy() {
		return proxy;
	}

	public int getProxyPort() {
		return port;
	}
}
