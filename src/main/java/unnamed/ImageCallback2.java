/*
 * Handles a finished icon load: finds the view holder the host registered under that URL and sets
 * its icon, clearing it when no drawable arrived; null or unknown URLs are ignored.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;

final class ImageCallback2 implements ImageCallback {

	final AppListHost host;

	ImageCallback2(AppListHost host) {
		this.host = host;
	}

	@Override
	public final void onImageLoaded(String url, BitmapDrawable drawable) {
		if (url != null) {
			AppViewHolder viewHolder = (AppViewHolder) this.host.viewHolders.get(url);
			if (viewHolder == null) {
				return;
			}
			if (drawable == null) {
				viewHolder.iconView.setImageDrawable(null);
			} else {
				viewHolder.iconView.setImageDrawable(drawable);
			}
		}
	}
}
