/*
 * List click handler for RecommendThemesActivity that opens the detail screen of the clicked app
 * and reports the detail click.
 */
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

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The check is position < items.size(), so positions past the last item are ignored.
		if (position <= -1 + activity.items.size()) {
			AppInfo info = (AppInfo) activity.items.get(position);
			RecommendThemesActivity.openAppDetail(activity, info);
			activity.statsReporter.reportDetailClick(info);
		}
	}
}
