/*
 * Delivers a loaded icon to the list row registered under its URL in the host's mHolderMap.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;

final class RecommendIconCallback implements ImageCallback {
    final RecommendActivity host;

    RecommendIconCallback(RecommendActivity activity) {
        host = activity;
    }

    @Override
    public final void onImageLoaded(String url, BitmapDrawable drawable) {
        if (url != null) {
            AppViewHolder holder = (AppViewHolder) host.mHolderMap.get(url);
            if (holder != null) {
                if (drawable == null) {
                    holder.iconView.setImageDrawable(null);
                } else {
                    holder.iconView.setImageDrawable(drawable);
                }
                // Clearing itemKey makes the adapter skip removing this holder's map entry when
                // the row is rebound.
                holder.itemKey = null;
            }
        }
    }
}
