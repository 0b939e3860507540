package com.telnevan.newsclient;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * 宿主的那一份: Robolectric 每个测试建应用之前调它 (登记在 META-INF/services),
 * 像 Android 结束上一个进程那样结束上一个测试的 MainService。
 */
public class ProcessEnd implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		// An interrupted wait is rethrown unchecked because this plugin method cannot throw it.
		try {
			Host.endProcess();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
