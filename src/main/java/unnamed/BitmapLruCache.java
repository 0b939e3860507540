/*
 * Memory cache of BitmapDrawables with a budget of 5242880 bytes (5 MB), measured by bitmap byte
 * size rather than by entry count.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache {
	final ImageLoader loader;

	BitmapLruCache(ImageLoader loader) {
		super(5242880);
		this.loader = loader;
	}

	@Override
	protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
	}

	@Override
	protected final int sizeOf(Object key, Object value) {
		BitmapDrawable drawable = (BitmapDrawable) value;
		if (drawable == null) {
			return 0;
		} else {
			Bitmap bitmap = drawable.getBitmap();
			int height = bitmap.getHeight();
			// Size is row bytes times height, so a 100x100 ARGB_8888 bitmap counts 400 * 100 =
			// 40000 bytes.
			return bitmap.getRowBytes() * height;
		}
	}
}
