/*
 * Builds statistics requests for app events and sends them through ParamChain. Apps carrying
 * adInfo go to the ad endpoints with ad-specific fields, while others go to the general ones.
 * buildRequest adds the same device fields to both kinds. The MAC address is looked up once and
 * reused, and the uuid is reused once it is non-null. The public report methods choose the event
 * code sent as dat_type.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.RecommendManager;

/**
 * Singleton that reports recommendation statistics to the server.
 */
public final class StatReporter {
    /**
     * Singleton pattern instance
     */
    private static StatReporter sInstance = null;

    /**
     * Version of os
     */
    private static final String sOsVersion = Build.VERSION.RELEASE;

    /**
     * MAC address without colons
     */
    private String mMacAddress = null;

    /**
     * Device uuid
     */
    private String mUuid = null;

    private String mExtra = null;

    /**
     * Read from RecommendManager's static context when the singleton is created, so that context
     * has to be set first.
     */
    private Context mContext = RecommendManager.mContext;

    /**
     * No body is allowed to new a instance of this class
     */
    private StatReporter() {
    }

    /**
     * @return The singleton instance
     */
    public synchronized static StatReporter getInstance() {
        // Created lazily under the class lock.
        if (sInstance == null) {
            sInstance = new StatReporter();
        }
        return sInstance;
    }
    
    /**
     * report download type
     */
    public final void reportDownloadType(AppInfo info) {
        final String url = "https://stats.example/d_sdk.gif?";
        // Always uses the general download endpoint, whatever adInfo holds, and sends info.datType
        // as dat_type.
        ParamChain request = buildRequest(url, info, false);
        request.append("dat_type", info.datType + "");
        request.send();
    }

    /**
     * Report download button click event
     */
    public final void reportDownloadClick(AppInfo info, StatusHolder holder) {
        if (!holder.checked) {
            // Click code 20 is sent only while checked is false; otherwise nothing is reported.
            reportAction(info, "20");
        }
    }

    public final void reportInstalled(AppInfo info, int status) {
        // Status 140 sends download code 30 and 144 sends 32; any other status sends nothing.
        if (140 == status) {
            reportDownload(info, "30");
        } else if (144 == status) {
            reportDownload(info, "32");
        }
    }

    /**
     * Report download start event
     */
    public final void reportDownloadStart(AppInfo info, StatusHolder holder) {
        // checked selects code 11 over 10.
        if (holder.checked) {
            reportDownload(info, "11");
        } else {
            reportDownload(info, "10");
        }
    }

    /**
     * Report cancel event
     */
    public final void reportCancel(AppInfo info, StatusHolder holder) {
        // Every cancel sends code 12.
        reportDownload(info, "12");
    }

    /**
     * Report download finish event
     */
    public final void reportDownloadFinish(AppInfo info, boolean success) {
        // Finish sends 20 on success and 21 on failure through the download endpoints;
        // reportDownloadClick sends its 20 through the click endpoints instead.
        if (success) {
            reportDownload(info, "20");
        } else {
            reportDownload(info, "21");
        }
    }

    /**
     * Report enter detail page event
     */
    public final void reportDetailClick(AppInfo info) {
        reportAction(info, "10");
    }

    /**
     * Report show event
     */
    public final void reportAdShow(AppInfo info) {
        ParamChain request;
        // Show events carry no dat_type; only the endpoint depends on adInfo.
        if (isAdApp(info)) {
            final String url = "https://impressions.example/s.gif?";
            request = buildRequest(url, info, true);
        } else {
            final String url = "https://stats.example/s_sdk.gif?";
            request = buildRequest(url, info, false);
        }
        request.send();
    }

    /**
     * Report click event of the current view
     */
    private void reportAction(AppInfo info, String action) {
        ParamChain request;
        if (isAdApp(info)) {
            final String url = "https://clicks.example/c.gif?";
            request = buildRequest(url, info, true);
        } else {
            final String url = "https://stats.example/c_sdk.gif?";
            request = buildRequest(url, info, false);
        }
        // The action code is appended after all common fields.
        request.append("dat_type", action);
        request.send();
    }

    /**
     * Report download event of the current view
     */
    private void reportDownload(AppInfo info, String action) {
        ParamChain request;
        if (isAdApp(info)) {
            final String url = "https://downloads.example/d.gif?";
            request = buildRequest(url, info, true);
        } else {
            final String url = "https://stats.example/d_sdk.gif?";
            request = buildRequest(url, info, false);
        }

        request.append("dat_type", action);
        request.send();
    }

    /**
     * Get network type
     * 
     * @param context
     *            Android context for service
     * @return "1" means non-available; "2" means wifi; "3" means mobile
     */
    public static String getNetworkType(Context context) {
        // The checks run in order, so wifi wins over mobile; if the network is available but
        // neither wifi nor mobile is connected, "1" is still returned.
        if (!NetStorageUtil.isNetworkAvailable(context)) {
            return "1";
        }

        if (NetStorageUtil.isWifiConnected(context)) {
            return "2";
        }

        if (isMobileNetWork(context)) {
            return "3";
        }

        return "1";
    }

    /**
     * @return If current connection is Mobile Network return true, otherwise return FALSE
     */
    private static boolean isMobileNetWork(Context context) {

        if (context == null) {
            return false;
        }

        boolean ret = false;
        ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each step tolerates null: a missing service, network info or state all yield false.
        NetworkInfo info = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mNetworkState = info == null ? null : info.getState();
        if (mNetworkState != null && mNetworkState == NetworkInfo.State.CONNECTED) {
            ret = true;
        }
        return ret;
    }

    /**
     * Get the MAC address without colons
     * 
     * @return The non-null MAC address of current device, "0123456789ab" if failed
     */
    private synchronized String getMacAddress() {
        // Computed once. A failed lookup or a thrown error falls back to the fixed placeholder,
        // and colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        if (mMacAddress == null) {
            String mac = null;
            try {
                mac = CommonUtils.getMacAddress(mContext);
            } catch (Throwable e) {
            }

            if (mac == null) {
                mac = "0123456789ab";
            }
            mMacAddress = mac.replaceAll(":", "");
        }
        return mMacAddress;
    }

    /**
     * Get device uuid, cached after the first call
     */
    private synchronized String getUuid() {
        // Cached once non-null; a null result is looked up again on the next call.
        if (mUuid == null) {
            mUuid = CommonUtils.getDeviceKey(mContext);
        }
        return mUuid;
    }

    /**
     * Report event builder
     */
    private ParamChain buildRequest(String url, AppInfo info, boolean toAd) {
        // Built on every request from the uuid and a fixed tag; its user id fills did.
        DeviceIdProvider idProvider = new DeviceIdProvider(mContext, getUuid(), "adsdk");
        ParamChain request;
        // The ad and general parameter lists differ only in pos_id, which the ad one adds after
        // bid; the remaining fields follow in the same order.
        if (toAd) {
            request = new ParamChain(url)
                .append("v", "1")
                .append("bid", RecommendManager.sBId)
                .append("pos_id", "1")
                .append("platform_id", "2")
                .append("os_ver", sOsVersion)
                .append("model", Build.MODEL)
                .append("did", idProvider.getUserId())
                .append("uuid", getUuid())
                .append("net_type", getNetworkType(mContext))
                .append("m", getMacAddress())
                .append("cid", RecommendManager.sChannel)
                .append("e", CommonUtils.getDeviceId(mContext));

        } else {
            request = new ParamChain(url)
                .append("v", "1")
                .append("bid", RecommendManager.sBId)
                .append("platform_id", "2")
                .append("os_ver", sOsVersion)
                .append("model", Build.MODEL)
                .append("did", idProvider.getUserId())
                .append("uuid", getUuid())
                .append("net_type", getNetworkType(mContext))
                .append("m", getMacAddress())
                .append("cid", RecommendManager.sChannel)
                .append("e", CommonUtils.getDeviceId(mContext));
        }

        // Ad requests take app_id from adInfo and add ad_id; general ones use info.id as app_id.
        if (toAd) {
            request.append("app_id", info.adInfo.adAppId)
                .append("app_pkg", info.packageName)
                .append("app_ver", info.versionCode + "")
                .append("ad_id", info.adInfo.adId);
        } else {
            request.append("app_id", info.id + "")
                .append("app_pkg", info.packageName)
                .append("app_ver", info.versionCode + "");
        }

        // media_id is appended last in both cases; ad requests add tk and u_type before it.
        if (toAd) {
            request
                .append("tk", info.adInfo.traceKey)
                .append("u_type", info.adInfo.uType + "")
                .append("media_id", RecommendManager.sAppId);
        } else {
            request.append("media_id", RecommendManager.sAppId);
        }

        return request;
    }

    /**
     * Sanity checker for ad
     */
    private static boolean isAdApp(AppInfo info) {
        // An app counts as an ad app only when info and its adInfo are both non-null.
        return info != null && info.adInfo != null;
    }

}
