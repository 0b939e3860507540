/*
 * Keeps one process-wide in-memory store of parsed app lists keyed by category index.
 * CategoryLoadThread does the loading, and results are announced through an optional Handler. A
 * request for category 0 or the current category is answered from memory with message 2 while
 * lastLoadTime is under ten minutes old. Other categories always start a load, and indexes above 7
 * get message 5. storeCategory tags each parsed AppInfo with its category and replaces that
 * category's list.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.drarivik.kingmob.bean.AppInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * This class caches recommend app data in memory.
 */
public final class RecommendCache {
    private static RecommendCache instance = null; 
    
    Handler handler = null; 
    /**
     * Maps a category index to an ArrayList of AppInfo.
     */
    SparseArray cache = new SparseArray(7);
    /**
     * The last loaded category
     */
    int currentCategory = -1;
    
    Context context; 
    
    int loadedCategory;
    /**
     * Time of the last load in milliseconds, compared against cacheExpireMs to judge freshness.
     */
    long lastLoadTime;
    
    private RecommendCache(Context context) {
        this.context = context;
    }
    
    /**
     * The instance keeps the context from the first call; later calls ignore their argument.
     */
    public static final synchronized RecommendCache getInstance(Context context) {
        if(instance == null) {
            instance = new RecommendCache(context); 
        }
        
        return instance; 
    }
    
    /**
     * Install a non-null handler for notification
     */
    public final void setHandler(Handler handler) { 
        if(handler != null) {
            this.handler = handler; 
            // A positive loadedCategory is replayed to the new handler as message 1 with arg1 set
            // to it, so a handler installed late still learns the last loaded category.
            if(this.loadedCategory > 0) {
                Message message = this.handler.obtainMessage(); 
                message.arg1 = this.loadedCategory; 
                message.what = 1;
                this.handler.sendMessage(message); 
            } 
            
            boolean categoryLoaded = false; 
            long currTime = Calendar.getInstance().getTimeInMillis();
            // The array is locked only for the lookup of the category-0 list.
            synchronized(cache) { 
                ArrayList categories = (ArrayList) cache.get(0);
                if(categories != null) { 
                    categoryLoaded = true; 
                }
            } 
            
            // Message 2 is sent only if category 0 has a list loaded within cacheExpireMs; for
            // example, a load 9 minutes ago qualifies and one 11 minutes ago does not.
            if(categoryLoaded && (currTime - this.lastLoadTime) <= cacheExpireMs) {
                this.handler.sendEmptyMessage(2);
            }
        }
    } 
    
    public final SparseArray getCache() { 
        return this.cache;
    }
    
    /**
     * Load a category. 
     * Note: category 0 and the last loaded category are not reloaded while the cache is fresh.
     */
    public final void loadCategory(int category) {
        // Indexes above 7 are rejected with message 5; negative indexes are not checked here.
        if (category > 7) {
            if (handler != null) {
                handler.sendEmptyMessage(5);
            }
        } else {
            // reload is also passed to the load thread and marks a request for category 0 or the
            // current category.
            boolean reload = category == 0 || currentCategory == category;
            if (reload) {
                long currTime = Calendar.getInstance().getTimeInMillis();
                boolean expired = (currTime - lastLoadTime) > cacheExpireMs;
                if (!expired) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                    return;
                }
            }
            // Stale or other categories are loaded on a new thread.
            new CategoryLoadThread(this, category, reload).start();
        }
    }
    
    /**
     * Store the parsed app list of a category; returns 0 on success, -1 if nothing was parsed
     */
    final int storeCategory(int category, JSONObject data) {
        ArrayList array = null;
        try {
            array = AppInfo.fromJsonArray(data.getJSONArray("data"));
        } catch (Exception exception) {
        } 
        
        if (array != null && array.size() > 0) {
            ArrayList cacheByCategory = (ArrayList) cache.get(category); // of AppInfo
            if (cacheByCategory != null) {
                cacheByCategory.clear();
            }

            Iterator iter = array.iterator();
            while(iter.hasNext()) { 
                AppInfo curInfo = (AppInfo) iter.next(); 
                curInfo.categoryIndex = category;
            } 

            // put replaces the old list, so clearing it above also empties the old list for any
            // holder that still references it.
            cache.put(category, array);
            return 0; 
        } 
        
        // -1 when data is missing, not an array, or empty; the cached list is then kept.
        return -1; 
    }
    
    private static long retryIntervalMs = 5000; 
    /**
     * Ten minutes in milliseconds, the freshness window used by setHandler and loadCategory.
     */
    private static long cacheExpireMs = 10 * 60 * 1000; 
}
