/*
 * Lazily created singleton holding a listener list, a handler bound to the main looper, and online
 * flags. Both online and lastOnline start from
 * NetStorageUtil.isNetworkAvailable(RecommendManager.mContext), evaluated once when the first
 * getInstance call builds the instance. getInstance is synchronized, so concurrent first calls
 * create only one object.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.drarivik.kingmob.recommend.RecommendManager;

import java.util.ArrayList;

public final class NetExceptionHelper {
    static String TAG;
    static boolean debug;
    ArrayList listeners;
    private Handler mainHandler;
    boolean online;
    boolean lastOnline;
    private static NetExceptionHelper instance;

    static {
        NetExceptionHelper.instance = null;
    	TAG = "RecommendNetExceptionHepler";
    	debug = false;
    }

    private NetExceptionHelper() {
        super();
        this.mainHandler = new BatteryStateHandler(this, Looper.getMainLooper());
        this.listeners = new ArrayList();
        this.online = NetStorageUtil.isNetworkAvailable(RecommendManager.mContext);
        this.lastOnline = this.online;
    }

    public synchronized static NetExceptionHelper getInstance() {
        if (NetExceptionHelper.instance == null) {
        	NetExceptionHelper.instance = new NetExceptionHelper();
        }
        return NetExceptionHelper.instance;

    }

    public final void removeListener(BatteryStateListener batteryStateListener) {
        // A null argument is ignored; otherwise only the first matching entry is removed.
        if (batteryStateListener != null) {
            this.listeners.remove(batteryStateListener);
        }
    }
}
