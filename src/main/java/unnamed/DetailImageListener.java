/*
 * Puts a finished image into the ImageView that the detail activity registered for its URL. A null
 * URL, an unknown URL or a null image is ignored.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.drarivik.kingmob.recommend.AppDetailActivity;

public final class DetailImageListener implements ImageCallback {
	final AppDetailActivity activity;

	public DetailImageListener(final AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onImageLoaded(String url, BitmapDrawable image) {
		if (url == null)
			return;
		ImageView imageView = (ImageView) AppDetailActivity.getViewsByUrl(activity).get(url);
		if (imageView == null || image == null)
			return;

		// This is an identity comparison. Only a view whose tag is the very object returned by
		// getEmptyBytes goes through applyScaledImage before the drawable is set.
		if (imageView.getTag() == AppDetailActivity.getEmptyBytes(activity))
			AppDetailActivity.applyScaledImage(image, imageView);

		imageView.setImageDrawable(image);
	}
}
