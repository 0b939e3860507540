/*
 * Opens the detail screen for a tapped row of the rank list, passing the app, a list-origin marker
 * and the fragment's source type as intent extras. It then reports the click through the app info
 * manager.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.AppDetailActivity;

final class RankItemClickListener implements AdapterView.OnItemClickListener {

    final RankListFragment owner;

    RankItemClickListener(final RankListFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View itemClicked, int position,
            long id) {
        // get the clicked app info;
        if(position <= owner.items.size()-1){
	        // Positions past the last item fail the bounds check above and are ignored; with 20
	        // items, a row at position 20 such as a footer does nothing.
	        AppInfo info = (AppInfo) owner.items.get(position);
	        if (info != null) {
                Intent intent = new Intent(owner.getActivity(),
		                          	AppDetailActivity.class);
                intent.putExtra("from", "from_list");
                intent.putExtra("appinfo", info);
                intent.putExtra("type", owner.sourceType);
                owner.getActivity().startActivity(intent);
	        }
	        // Reported after the detail screen has been started.
	        owner.appInfoManager.reportDetailClick(info);
        }
    }
}
