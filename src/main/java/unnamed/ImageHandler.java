/*
 * Delivers finished image loads on the handler's looper thread. A message with what 1024 carries
 * an ImageRequest: when both url and drawable are set, the drawable is put into the loader's
 * memory cache under that url, then each registered ImageCallback is called in list order. Other
 * message codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;

final class ImageHandler extends Handler {
    final ImageLoader loader;

    ImageHandler(ImageLoader loader, Looper looper) {
        super(looper);
        this.loader = loader;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1024:{
            	ImageRequest request = (ImageRequest) message.obj;
                if (request != null) {
                    if (request.url != null && request.drawable != null) {
                        loader.memoryCache.put(request.url, request.drawable);
                        Iterator items = loader.listeners.iterator();
                        while(items.hasNext()) {
                            ((ImageCallback)items.next()).onImageLoaded(request.url, request.drawable);
                        }
                    }
                    // Runs even when url or drawable was null, returning the request to the pool;
                    // message.obj must not be used after this.
                    request.recycle();
                }
                break;
            }
            default:{
                break;
            }
        }
    }
}
