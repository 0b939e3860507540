/*
 * Callback interface that receives a loaded drawable together with its string key.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;

public interface ImageCallback {
	void onImageLoaded(String s, BitmapDrawable d);
}
