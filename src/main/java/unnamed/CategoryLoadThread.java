/*
 * Loads one recommendation category on a background thread. It requests the category's JSON
 * through HttpClient2 and stores it in the owner's cache while holding the cache lock. It then
 * reports the outcome to the owner's handler as message codes, checking for a null handler before
 * each message. On success it also records the current category and the load time. For category 0
 * it also refreshes the stored new-flag time stamp.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.drarivik.kingmob.recommend.RecommendManager;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Thread that loads one category into the cache.
 */
final class CategoryLoadThread extends Thread {
    /**
     * The category index to load
     */
    private final int mCategory; 
    /**
     * Notify when category loaded successfully
     */
    private final boolean mNotifyUi;
    
    /**
     * The owner's context is used by run, so it must be set before the thread starts.
     */
    CategoryLoadThread(RecommendCache owner, int category, boolean notifyUi) {
        mOwner = owner; 
        mCategory = category;
        mNotifyUi = notifyUi; 
    }
    
    @Override
    public final void run(){
        
        String url = RecommendManager.getNewApiUrl(mCategory); 
        JSONObject json = new HttpClient2(mOwner.context).request(
                mOwner.context, 
                url, 
                NetStorageUtil.getFilesDirPath(), 
                -1, 
                mCategory, 
                110);
        // A null result means the request failed, which is reported as message 4.
        if(json == null) {  
            // failed 
            if(mOwner.handler != null) { 
                mOwner.handler.sendEmptyMessage(4);
            } 
        } else { 
            int ret;
            // Locking on the cache shuts out other code that synchronizes on the same cache while
            // the category is stored.
            synchronized(mOwner.cache) {
                ret = mOwner.storeCategory(mCategory, json);
            } 
            
            // storeCategory returns 0 on success and -1 when no app data was parsed; any other
            // value sends no message.
            if(ret == 0) { 
                // successful 
                if(mNotifyUi && mOwner.handler != null) { 
                    // Message 7 is sent only when this load was asked to notify the UI.
                    mOwner.handler.sendEmptyMessage(7);
                } 
                
                mOwner.currentCategory = mCategory;
                mOwner.lastLoadTime = Calendar.getInstance().getTimeInMillis(); 
                
                if(mCategory == 0) { 
                    // revise new-flags
                    SharedPreferences flags = mOwner.context.getSharedPreferences(
                        "recommend_new_flag", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = flags.edit(); 
                    
                    int timeStamp = RecommendManager.getTimeStampForNewFlag();
                    // A missing key reads as -1, and the stamp is written only when it differs
                    // from the stored one.
                    if (flags.getInt("time_stamp", -1) != timeStamp) {
                        editor.putInt("time_stamp", timeStamp);
                        editor.commit();
                    } 
                    
                    synchronized(mOwner.cache) { 
                    } 
                    
                    if(mOwner.handler != null) { 
                        Message message = mOwner.handler.obtainMessage(); 
                        // arg1 carries the owner's loadedCategory value to the handler.
                        message.arg1 = mOwner.loadedCategory; 
                        message.what = 1;
                        mOwner.handler.sendMessage(message);
                    } 
                } 
                
                if(mOwner.handler != null) { 
                    // Message 2 follows every successful store, whatever the category.
                    mOwner.handler.sendEmptyMessage(2);
                    
                    // Message 5 is sent only for category 6, since 6 + 1 equals 7.
                    if(mCategory + 1 == 7) {
                        mOwner.handler.sendEmptyMessage(5);
                    }
                } 
            } else if(ret == -1) { 
                // no app data parsed
                if(mOwner.handler != null) { 
                    mOwner.handler.sendEmptyMessage(3);
                } 
            } 
        } 
    } 
    
    /**
     * The shared owner supplies the context, handler and cache, and receives the load results.
     */
    final RecommendCache mOwner;
}
