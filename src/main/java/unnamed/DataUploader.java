/*
 * Sends key/value pairs to the URL given at construction: upload builds a query string from the
 * pairs and runs an UploadThread carrying it and the caller's callback.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public final class DataUploader implements Sender {
    final String url;
    private File cacheFile = null;
    private ThreadPoolExecutor executor;
    private boolean active = true;

    DataUploader(Context context, String url) {
        this.url = url;

        try {
            cacheFile = new File(context.getApplicationContext().getCacheDir().getAbsolutePath()
                            + File.separatorChar + "cache.data");
        } catch (Exception e1) {
        }
    }

    public final void upload(String[][] stringArray, Callback callback) {
        String data = CommonUtils.buildQuery(stringArray);
        UploadThread thread = new UploadThread(this, data, callback, (byte) 0);
        // With no executor set, each upload starts its own thread instead of being queued.
        if (executor != null) {
            executor.submit(thread);
        } else {
            thread.start();
        }

    }

}
