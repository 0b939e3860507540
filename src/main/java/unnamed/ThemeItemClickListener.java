package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.RecommendThemesActivity;

public final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
	final RecommendThemesActivity activity;

	public ThemeItemClickListener(RecommendThemesActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		if (i <= -1 + activity.items.size()) {
			AppInfo appinfo = (AppInfo) activity.items.get(i);
			RecommendThemesActivity.openAppDetail(activity, appinfo);
			activity.statsReporter.reportDetailClick(appinfo);
		}
	}
}
