package com.telnevan.newsclient;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * 宿主的那一份: Android 只对 targetSdkVersion 21 起的应用拒绝隐式的 Service Intent,
 * Robolectric 总是拒绝; 这里按应用的 targetSdkVersion 办, 和真机一样。
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class EraContextShadow extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// Below 21 the check is skipped, so an implicit service intent starts as it would on such
		// a device. From 21 up, the stock Robolectric check applies.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
			super.validateServiceIntent(service);
	}
}
