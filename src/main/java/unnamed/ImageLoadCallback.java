/*
 * Delivers a loaded icon to the list row that is stored under the same key in the fragment's
 * viewHolders map.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;

final class ImageLoadCallback implements ImageCallback {

    final RecommendFragment owner;

    ImageLoadCallback(RecommendFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onImageLoaded(String key, BitmapDrawable image) {
        // get holder form key.
        if (key != null) {
            // A null key, or a key with no holder, drops the image; otherwise the icon is set
            // (null clears it) and the holder's itemKey is reset to null.
            AppViewHolder holder = (AppViewHolder) owner.viewHolders
                    .get(key);
            // make sure the image view belongs to the
            // right view holder.
            if (holder != null) {
                if (image == null) {
                    holder.iconView.setImageDrawable(null);
                } else {
                    holder.iconView.setImageDrawable(image);
                }
                holder.itemKey = null;
            }
        }
    }
}
