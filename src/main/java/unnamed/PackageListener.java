/*
 * Callback through which PackageMonitor passes the name of the package whose information changed.
 */
package unnamed;

public interface PackageListener {
	/**
	 * 包信息变化的通知接口。
	 */
	public void onPackageChanged(final String appPackage);
}
