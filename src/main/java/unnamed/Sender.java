/*
 * Single-method interface that uploads statistics given as a two-dimensional string array,
 * together with a Callback.
 */
package unnamed;

/**
 * 统计参数的发送者。
 */
public interface Sender {
	public void upload(String[][] pairs, Callback callback);
}
