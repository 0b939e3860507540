/*
 * Single-method callback that Sender.upload receives.
 */
package unnamed;

/**
 * 统计发送失败时的回调。
 */
public interface Callback {
	public void onComplete();
}
