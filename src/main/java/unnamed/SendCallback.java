/*
 * On completion, sends the stored pairs through the stored uploader, passing no further callback.
 */
package unnamed;

final class SendCallback implements Callback {
	private final DataUploader uploader;
	private final String[][] pairs;

	SendCallback(DataUploader uploader, String[][] pairs) {
		this.uploader = uploader;
		this.pairs = pairs;
	}

	@Override
	public final void onComplete() {
		this.uploader.upload(this.pairs, null);
	}
}
