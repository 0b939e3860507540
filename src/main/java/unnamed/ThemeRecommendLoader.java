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
			final long l = Calendar.getInstance().getTimeInMillis();
			if ((themes != null) && (l - lastUpdateTime <= CACHE_DURATION))
				this.handler.sendEmptyMessage(1);
		}
	}

	public final List getThemes() {
		return themes;
	}

	public final void refresh() {
		final long l = Calendar.getInstance().getTimeInMillis();
		if ((l - lastUpdateTime > CACHE_DURATION) || (themes == null)) {
			new ThemeFetchThread(this).start();
			return;
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	int parseThemes(JSONObject jsonobject) {
		int i = 0;
		if (themes == null) {
			themes = new ArrayList();
		} else {
			themes.clear();
		}

		try {
			JSONArray jsonarray = jsonobject.getJSONArray("data");
			int j = jsonarray.length();
			for (int k = 0; k < j; k++) {
				ThemeInfo themeinfo = new ThemeInfo();
				JSONObject jsonobject1 = jsonarray.getJSONObject(k);
				themeinfo.id = jsonobject1.getInt("id");
				themeinfo.imageUrl = jsonobject1.getString("c");
				if (TextUtils.isEmpty(themeinfo.imageUrl))
					continue;;
				String file = themeinfo.imageUrl.split("/")[-1 + themeinfo.imageUrl.split("/").length];
				themeinfo.imageName = (new StringBuilder("theme_name_").append(file.split("\\.")[0]).toString());
				themeinfo.type = jsonobject1.getString("t");
				themeinfo.title = jsonobject1.getString("ti");
				themes.add(themeinfo);
			}
		} catch (Exception e) {
			i = -1;
		}
		return i;
	}
}
