/*
 * Two-level image loader: a memory LRU bounded by bytes, a PNG file cache on external storage, and
 * HTTP downloads run on a task pool. loadDrawable answers only from memory and otherwise submits
 * an ImageLoadTask. That task calls loadBitmapFromDisk, then fetchBitmap and saveBitmap, and hands
 * its results to handler. Every disk method first calls prepareCacheDir, which recomputes cacheDir
 * and checks free space. saveBitmap then runs cleanDiskCache, and loadBitmapFromDisk touches the
 * files it reads, so the cleaner, which sorts by modified time, removes the least recently used
 * files first.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.drarivik.kingmob.recommend.RecommendManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public final class ImageLoader {
    /**
     * Bound to the constructing thread's looper; ImageLoadTask posts finished images here.
     */
    Handler handler;
    ArrayList listeners;
    LruCache memoryCache;
    /**
     * Public and not set by the constructor; while it is null, loadDrawable only consults memory
     * and queues nothing.
     */
    public TaskPool taskPool;
    Resources resources;
    private String cacheDir;
    private BitmapFactory.Options decodeOptions;
    /**
     * Marks a cleanDiskCache run in progress, so a second call returns at once.
     */
    private volatile boolean cleaning;

    public ImageLoader(Context context) {
        handler = new ImageHandler(this, Looper.myLooper());
        listeners = new ArrayList();
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        // This one options object is reused for every decode, from disk and from the network
        // alike.
        decodeOptions.inPurgeable = true;
        resources = context.getResources();
        memoryCache = new BitmapLruCache(this);
        // Creates the cache directory early when storage allows; the result is ignored here.
        prepareCacheDir();
    }

    public final BitmapDrawable loadDrawable(String url, boolean memoryOnly, boolean firstPassRounded, boolean rounded) {
        BitmapDrawable drawable = null;
        if (!TextUtils.isEmpty(url)) {
            // Returns the cached drawable at once, or null. On a miss the image arrives later
            // through the task's message. An empty URL yields null and queues no task.
            drawable = (BitmapDrawable) this.memoryCache.get(url);
            if (drawable == null && this.taskPool != null) {
                this.taskPool.submit(new ImageLoadTask(this, url, memoryOnly, firstPassRounded, rounded));
            }
        }
        return drawable;
    }

    public final void addListener(ImageCallback callback) {
        if (this.listeners != null) {
            // Duplicates are ignored, so each callback is registered only once.
            if (!this.listeners.contains(callback)) {
                this.listeners.add(callback);
            }
        }
    }

    public final void removeListener(ImageCallback callback) {
        if (this.listeners != null) {
            this.listeners.remove(callback);
        }
    }

    // Once the disk cache reaches 10 MB, deletes the oldest files until it is below 5 MB.
    private boolean cleanDiskCache() {
        boolean result = false;
        // Returns false without work if a run is in progress, if the tree is under 10485760 bytes
        // (10 MB), or if the directory cannot be prepared or listed. Returns true after a trimming
        // pass.
        if (cleaning) {
            return result;
        }
        cleaning = true;
        long size = 0;
        if (prepareCacheDir()) {
            // The size is the recursive total from CacheFile.length, or 0 if the directory is
            // unusable.
            size = new CacheFile(cacheDir).length();
        }
        if (size < 10485760) {
            cleaning = false;
        } else if (!prepareCacheDir()) {
            cleaning = false;
        } else {
            CacheFile[] files = new CacheFile(cacheDir).listChildren();
            if(files == null) {
                cleaning = false;
            } else {
            	// CacheFile.compareTo orders by modified time, so the oldest files come first.
            	Arrays.sort(files);
                int len = files.length;
                int i = 0;
                while (i < len) {
                    CacheFile file = files[i];
                    // Stops once the total is under 5242880 bytes (5 MB). For example, 12 MB of 3
                    // MB files loses three files: 12 to 9 to 6 to 3, then the loop stops.
                    if (size < 5242880) {
                        break;
                    }
                    // The length is taken before deleting because a deleted file reports 0.
                    long fileSize = file.length();
                    if (file.delete()) {
                        size -= fileSize;
                        i++;
                    } else {
                        if(file.isDirectory()) {
                            size -= file.length() - fileSize;
                        }
                        i++;
                    }
                }
                cleaning = false;
                result = true;
            }
        }
        return result;
    }

    Bitmap fetchBitmap(String url, int retryCount, Boolean flag, boolean rounded) {

        if (TextUtils.isEmpty(url)) {
            return null;
        } else if (retryCount <= 0) {
            return null;
        } else {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            BufferedInputStream stream = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Connect timeout is 1 s and read timeout is 10 s.
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Only status codes 200 through 207 are decoded; any other code gives null without
                // a retry.
                if (responseCode < 200 || responseCode > 207) {
                    bitmap = null;
                } else {
                    stream = new BufferedInputStream(connection.getInputStream(), 10240);
                    bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
                    if (rounded) {
                        int bitmapWidth = bitmap.getWidth();
                        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result);
                        Paint paint = new Paint();
                        canvas.drawARGB(0, 0, 0, 0);
                        paint.setColor(Color.BLACK);
                        paint.setAntiAlias(true);
                        int pixels;
                        // Corner radius depends on width: 6 px for images wider than 150 px,
                        // otherwise 14 px. A 100 px icon gets the larger 14 px corners.
                        if (bitmapWidth > 150) {
                            pixels = 6;
                        } else {
                            pixels = 14;
                        }
                        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
                        // SRC_IN keeps the source bitmap only where the rounded rectangle was
                        // drawn, which makes the corners transparent.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(bitmap, rect, rect, paint);
                        if (!bitmap.isRecycled()) {
                            // The unrounded original is recycled once it has been copied, so only
                            // the new ARGB_8888 bitmap is returned.
                            bitmap.recycle();
                        }
                        bitmap = result;
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ignored2) {
                    }
                }
                return bitmap;
            } catch (Exception e) {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                    } catch (Exception ignored) {
                    }

                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                        connection = null;
                    } catch (Exception ignored) {
                    }
                }
                Bitmap result = null;
                if (flag.booleanValue()) {
                    result = this.fetchBitmap(url, retryCount - 1, true, rounded);
                } else {
                    result = this.fetchBitmap(url, retryCount - 1, false, rounded);
                }
                if (stream != null) {
                    try {

                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
                return result;
            } catch (Error e) {
                return null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    final boolean saveBitmap(String key, Bitmap bitmap) {
        boolean result = false;
        if (bitmap != null && !TextUtils.isEmpty(key)) {
            if (this.prepareCacheDir()) {
                BufferedOutputStream stream = null;
                try {
                    // The file name comes from the last two path segments, cut at the first dot: a
                    // key ending /apps/icon.png is stored as apps_icon.
                    String[] parts = key.split("/");
                    String fileName = new StringBuilder().append(parts[parts.length - 2]).append("_")
                            .append(parts[parts.length - 1]).toString().split("\\.")[0];
                    stream = new BufferedOutputStream(new FileOutputStream(new File(this.cacheDir, fileName)), 10240);
                    // Saved as PNG; the quality value 100 has no effect on lossless PNG.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                } catch (Exception ignored) {
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Trimming runs after every save attempt while the directory is usable.
                cleanDiskCache();
                result = true;
            }
        }
        return result;
    }

    final Bitmap loadBitmapFromDisk(String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            if (this.prepareCacheDir()) {
                // Uses the same name derivation as saveBitmap, so the two must change together.
                String[] parts = url.split("/");
                String fileName = new StringBuilder().append(parts[parts.length - 2]).append("_").append(parts[parts.length - 1])
                        .toString().split("\\.")[0];
                CacheFile cache = new CacheFile(this.cacheDir, fileName);
                if (cache.exists()) {
                    BufferedInputStream stream = null;
                    try {
                        stream = new BufferedInputStream(new FileInputStream(cache), 10240);
                        bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);

                    } catch (Exception ignored) {
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    if (bitmap != null) {
                        // Touching only after a successful decode refreshes the time the cleaner
                        // sorts by, which keeps recently read images.
                        cache.touch();
                    }
                }
            }
        }
        return bitmap;
    }

    // The cache directory is only used while external storage has at least 10 MB free.
    private boolean prepareCacheDir() {
        boolean result = false;
        // Recomputed on each call, so cacheDir follows whatever NetStorageUtil returns at that
        // moment, and it is set even when this method then returns false.
        this.cacheDir = new StringBuilder().append(NetStorageUtil.getCacheDirPath(RecommendManager.mContext, "images"))
                .append(File.separator).toString();
        if (this.cacheDir == null) {
            return result;
        }

        long availAbleSize = 0;
        File sdcardDir = Environment.getExternalStorageDirectory();
        if (sdcardDir != null && sdcardDir.exists()) {
            StatFs statF = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free bytes are block size times available blocks, each cast to long first so large
            // volumes don't overflow int.
            availAbleSize = (long) statF.getBlockSize() * (long) statF.getAvailableBlocks();
        }

        // With less than 10485760 bytes (10 MB) free, or with no external storage found, disk
        // caching is off.
        if (availAbleSize < 10485760) {
            return result;
        }
        File dir = new File(this.cacheDir);
        if (dir.exists()) {
            // A plain file sitting at the directory path is deleted and replaced by a directory.
            if (dir.isFile()) {
                boolean delete = dir.delete();
                if (delete) {
                    dir.mkdirs();
                }
            }
        } else {
            dir.mkdirs();
        }
        // Success needs an existing directory that is both readable and writable.
        if (dir.exists() && dir.isDirectory() && dir.canWrite() && dir.canRead()) {
            result = true;

        }
        return result;
    }
}
