/*
 * Preference-change listener tied to a PrefsStore, whose callback does nothing with any change.
 */
package unnamed;

import android.content.SharedPreferences;

final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final PrefsStore owner;

	PrefsChangeListener(PrefsStore store) {
		owner = store;
	}

	public final void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String s) {
	}
}
