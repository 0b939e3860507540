/*
 * Configures the shared list fragment for tab 2 with its own URL template, starting page 1 and
 * source type 115, and registers a HotTabCallback with the host ShowAppActivity under tab 2. If
 * tab 2 is already the current tab when the activity is created, the callback runs at once.
 * Results are always shown with the rank flag forced to true.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kingmob.ShowAppActivity;

public final class HotListFragment extends RecommendFragment {

	private TabCallback tabCallback;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // LoadAppsTask fills %d with the page index, so the first request asks for page 1
        // (hot-d7-p1.json).
        urlFormat = "http://feed.example//data/hot-d7-p%d.json";
    	startPage = 1;
        sourceType = 115;
        tabCallback = new HotTabCallback(this);
        ShowAppActivity ac = (ShowAppActivity)getActivity();
        ac.registerTabCallback(tabCallback, 2);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ShowAppActivity act = (ShowAppActivity) this.getActivity();
        if (act != null && act instanceof ShowAppActivity
                && act.currentTab == 2) {
            tabCallback.onTabLoaded();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
    
    @Override
    protected final void showResult(final int result,boolean rank) {
    	super.showResult(result, true);
    }
        
}
