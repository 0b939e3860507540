/*
 * Configures the shared list fragment for tab 1 with its own URL template, starting page 1 and
 * source type 111, and registers a RankTabCallback with the host ShowAppActivity under tab 1. If
 * tab 1 is already the current tab when the activity is created, the callback runs at once to
 * build the views and attach the listeners. The lifecycle overrides only delegate to the base
 * class.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kingmob.ShowAppActivity;

public final class RankListFragment extends RecommendFragment {

    private TabCallback tabCallback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // These fields are assigned before super.onCreateView is called.
        startPage = 1;
        urlFormat = "http://feed.example//data/rank-t2-p%d.json";
        sourceType = 111;
        tabCallback = new RankTabCallback(this);
        ShowAppActivity ac = (ShowAppActivity)getActivity();
        // The cast assumes the host activity is a ShowAppActivity.
        ac.registerTabCallback(tabCallback, 1);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ShowAppActivity act = (ShowAppActivity) this.getActivity();
        if (act != null && act instanceof ShowAppActivity
                && act.currentTab == 1) {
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
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
    	super.onDestroy();
    }
    
}
