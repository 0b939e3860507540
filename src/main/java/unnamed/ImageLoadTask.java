/*
 * Background task that looks for one image URL on disk and, failing that, over the network. It
 * posts the result to the loader's handler as message 1024 wrapping an ImageRequest.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

final class ImageLoadTask extends LoadTask {
	final ImageLoader loader;
	private final boolean firstPassRounded;
	private final boolean rounded;

	ImageLoadTask(ImageLoader loader, String url, boolean memoryOnly, boolean firstPassRounded, boolean rounded) {
		super(url, memoryOnly);
		this.loader = loader;
		this.firstPassRounded = firstPassRounded;
		this.rounded = rounded;
	}

	@Override
	public final void execute() {
		Bitmap bitmap = this.loader.loadBitmapFromDisk(this.url);
		if (bitmap == null) {
			Bitmap _bitmap = null;
			// firstPassRounded forces rounding regardless of the rounded field, and each fetch
			// gets 10 attempts.
			if(firstPassRounded) {
				_bitmap = this.loader.fetchBitmap(this.url, 10, true, true);
			} else	 {
				_bitmap = this.loader.fetchBitmap(this.url, 10, false, this.rounded);
			}
			if (_bitmap != null) {
				ImageRequest request = ImageRequest.obtain(this.url, new BitmapDrawable(this.loader.resources, _bitmap));
				Message message = Message.obtain(this.loader.handler);
				message.what = 1024;
				message.obj = request;
				message.sendToTarget();
				// Only network results are written to disk, after the message is posted; disk hits
				// are not rewritten.
				this.loader.saveBitmap(this.url, _bitmap);
			}
		} else {
			ImageRequest request = ImageRequest.obtain(this.url, new BitmapDrawable(this.loader.resources, bitmap));
			Message message = Message.obtain(this.loader.handler);
			message.what = 1024;
			message.obj = request;
			message.sendToTarget();
		}
	}
}
