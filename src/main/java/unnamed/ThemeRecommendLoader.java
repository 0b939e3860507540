/*
 * Process-wide cache of recommended themes with a four-hour freshness window. refresh starts a
 * ThemeFetchThread when the list is missing or stale and otherwise posts message 1 at once; the
 * thread calls parseThemes and stamps lastUpdateTime. setHandler also posts message 1 when fresh
 * themes already exist. getThemes hands out the live list, which each parse clears and refills.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.drarivik.kingmob.bean.ThemeInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ThemeRecommendLoader {
	/**
	 * 14400000 ms is 4 hours.
	 */
	private static long CACHE_DURATION = 14400000;
	private static ThemeRecommendLoader instance = null;

	Handler handler;
	private List themes;
	long lastUpdateTime;
	private final String url = "http://themes.example//data/recommend.json";
	Context context;

	private ThemeRecommendLoader(Context context) {
		this.handler = null;
		this.context = context;
	}

	public final static synchronized ThemeRecommendLoader getInstance(Context context) {
		if (instance == null)
			instance = new ThemeRecommendLoader(context);
		return instance;
	}

	public final void setHandler(Handler handler) {
		if (handler != null) {
			this.handler = handler;
			final long now = Calendar.getInstance().getTimeInMillis();
			if ((themes != null) && (now - lastUpdateTime <= CACHE_DURATION))
				this.handler.sendEmptyMessage(1);
		}
	}

	public final List getThemes() {
		return themes;
	}

	public final void refresh() {
		final long now = Calendar.getInstance().getTimeInMillis();
		if ((now - lastUpdateTime > CACHE_DURATION) || (themes == null)) {
			new ThemeFetchThread(this).start();
			return;
		} else {
			// When cached themes are fresh, a handler must already be set, since message 1 goes
			// straight to it.
			handler.sendEmptyMessage(1);
		}
	}

	int parseThemes(JSONObject json) {
		int result = 0;
		// The list is cleared before parsing, so a failure midway leaves a partial list and
		// returns -1.
		if (themes == null) {
			themes = new ArrayList();
		} else {
			themes.clear();
		}

		try {
			JSONArray data = json.getJSONArray("data");
			int count = data.length();
			for (int k = 0; k < count; k++) {
				ThemeInfo theme = new ThemeInfo();
				JSONObject item = data.getJSONObject(k);
				theme.id = item.getInt("id");
				theme.imageUrl = item.getString("c");
				// Entries with an empty image URL are skipped; a missing id, c, t or ti key throws
				// and ends parsing with -1.
				if (TextUtils.isEmpty(theme.imageUrl))
					continue;;
				// imageName comes from the last path segment up to its first dot: "a/b/sun.v2.png"
				// gives "theme_name_sun".
				String file = theme.imageUrl.split("/")[-1 + theme.imageUrl.split("/").length];
				theme.imageName = (new StringBuilder("theme_name_").append(file.split("\\.")[0]).toString());
				theme.type = item.getString("t");
				theme.title = item.getString("ti");
				themes.add(theme);
			}
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}
}
