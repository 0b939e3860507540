/*
 * Loads one page of the fragment's list in the background: doInBackground fetches and parses the
 * next page into the fragment's shared fields, and onPostExecute passes the integer result code to
 * showResult with the rank flag false.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class LoadAppsTask extends
        AsyncTask {

    final RecommendFragment owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        int result = -1;
        // first load: create the result map
        if (owner.resultMap == null) {
        	owner.resultMap = new LinkedHashMap();
        	// set page index
        	owner.pageIndex = owner.startPage;
        }
        
        // Once loadedCount reaches totalCount, no request is made and 191 is returned.
        if (owner.loadedCount >= owner.totalCount) {
        	result = 191;
        } else {
            // With pageIndex 3, the template's %d gives the page-3 file name.
            String str = String.format(owner.urlFormat,
            		owner.pageIndex);
            JSONObject json = new HttpClient2(
                    owner.getActivity()).request(
                    owner.getActivity(), str, NetStorageUtil.getFilesDirPath(), owner.cursor,owner.loadedPages,owner.sourceType);
            if (json == null) {
                // nothing fetched.
                result = 192;
            } else {
                result = owner.parseResponse(json);
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object object) {
        // The result int was boxed to an Integer when doInBackground returned, and it is unboxed
        // here.
        int result = (Integer) object;
        owner.showResult(result,false);
    }

    protected LoadAppsTask(RecommendFragment fragment) {
        super();
        owner = fragment;
    }
}
