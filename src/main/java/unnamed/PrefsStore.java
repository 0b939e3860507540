/*
 * Process-wide wrapper around the default SharedPreferences, created once from the application
 * context. It holds a lazily generated UUID and int values keyed by package name, and getInt
 * returns -1 for an absent key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

public final class PrefsStore {
	private static PrefsStore instance = null;
	public final SharedPreferences prefs;

	private PrefsStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(new PrefsChangeListener(this));
	}

	public final static synchronized PrefsStore getInstance(Context context) {
		if (instance == null)
			instance = new PrefsStore(context.getApplicationContext());
		return instance;
	}

	public final String getUuid() {
		// Created on first read and committed, so later calls and getDeviceKey see the same 32 hex
		// characters until the preferences are cleared.
		String uuid = prefs.getString("km_uuid", "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString().replaceAll("-", "");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("km_uuid", uuid);
			editor.commit();
		}
		return uuid;
	}

	public final void putInt(String key, int value) {
		// A null key is ignored rather than stored.
		if (key != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public final int getInt(String key) {
		return prefs.getInt(key, -1);
	}
}
