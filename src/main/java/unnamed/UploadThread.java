/*
 * Performs one upload request on a background thread. run opens a connection to the uploader's URL
 * with the data appended, checks the response status, and calls the callback's onComplete only
 * when the request failed; once a connection exists it is released in finally.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class UploadThread extends Thread {
    final DataUploader uploader;
    private final String data;
    private final ResponseHandler responseHandler;
    private final Callback callback;

    private UploadThread(DataUploader uploader, String data, Callback callback) {
        super();
        this.uploader = uploader;
        this.data = data;
        this.responseHandler = null;
        this.callback = callback;
    }

    UploadThread(DataUploader uploader, String data, Callback callback, byte b) {
        this(uploader, data, callback);
    }

    @Override
    public final void run() {
        HttpURLConnection httpConnection = null;
        try {
            // The data is concatenated directly onto the base URL, so it must already carry any
            // query separators and encoding the URL needs.
            httpConnection = (HttpURLConnection) new URL(uploader.url.concat(this.data))
                    .openConnection();

            // getResponseCode sends the request, a GET by default, and waits for the reply.
            int responseCode = httpConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // 失败返回,使用callback
                if (this.callback != null) {
                    this.callback.onComplete();
                }

            } else {
                // 成功返回,暂不处理响应内容
                if (this.responseHandler != null) {
                }
            }

        } catch (IOException e) {
            // A malformed URL also ends up here, because MalformedURLException is an IOException.
            Log.e(this.getClass().getName(), e.toString());

            if (this.callback != null) {
                this.callback.onComplete();
            }
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }
}
