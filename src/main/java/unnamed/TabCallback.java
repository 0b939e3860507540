/*
 * Single-method callback with no arguments.
 */
package unnamed;

/**
 * 标签页第一次显示时加载。
 */
public interface TabCallback {
	public void onTabLoaded();
}
