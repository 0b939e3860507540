/*
 * Pool of reusable request objects holding a url and drawable, kept as a singly linked free list
 * guarded by poolLock. obtain takes the list head or allocates a new one, and recycle clears both
 * fields before pushing the object back.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;

final class ImageRequest {
	private static int poolSize = 0;
	private static ImageRequest pool = null;
	private static byte[] poolLock = new byte[0];
	private ImageRequest nextFree;
	BitmapDrawable drawable;
	String url;

	static ImageRequest obtain(String url, BitmapDrawable drawable) {
		ImageRequest imageRequest = null;
		synchronized (poolLock) {
			if (pool != null) {
				imageRequest = pool;
				pool = pool.nextFree;
				imageRequest.nextFree = null;
				poolSize--;
				imageRequest.url = url;
				imageRequest.drawable = drawable;
				return imageRequest;
			} else {
				return new ImageRequest(url, drawable);
			}
		}
	}

	private ImageRequest(String url, BitmapDrawable drawable) {
		this.url = url;
		this.drawable = drawable;
	}

	public final void recycle() {
		this.url = null;
		this.drawable = null;
		synchronized (poolLock) {
			// At most 50 instances are kept; once poolSize is 50, further recycled objects are
			// left for garbage collection.
			if (poolSize < 50) {
				this.nextFree = pool;
				pool = this;
				poolSize++;
			}
		}
	}
}
