/*
 * Worker thread that requests the theme list over HTTP, has the owning ThemeRecommendLoader parse
 * it and posts the outcome to the loader's handler. It sends 3 when no JSON came back, 1 after a
 * successful parse and 2 when parsing failed, and skips each message if no handler is set.
 */
package unnamed;

import java.util.Calendar;

import org.json.JSONObject;

final class ThemeFetchThread extends Thread {
	final ThemeRecommendLoader owner;

	ThemeFetchThread(ThemeRecommendLoader _owner) {
		super();
		owner = _owner;
	}

	public final void run() {
		super.run();
		JSONObject json = new HttpClient2(owner.context).request(owner.context, "http://themes.example//data/recommend.json",
				NetStorageUtil.getFilesDirPath(), -1, 0, 112);

		if (json == null) {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(3);
			}
		} else {
			int result = owner.parseThemes(json);
			if (result == 0) {
				// Only a successful parse renews the timestamp that gates
				// ThemeRecommendLoader.refresh, so after a failure a stale cache is fetched again.
				owner.lastUpdateTime = Calendar.getInstance().getTimeInMillis();
				if (owner.handler != null) {
					owner.handler.sendEmptyMessage(1);
				}
			} else if (result == -1)
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(2);

		}
	}
}
