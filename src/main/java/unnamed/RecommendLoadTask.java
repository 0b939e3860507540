/*
 * Background page load for RecommendActivity: doInBackground calls loadNextPage off the UI thread,
 * and onPostExecute passes its result to updateViewState.
 */
package unnamed;

import android.os.AsyncTask;

public final class RecommendLoadTask extends AsyncTask {
    final RecommendActivity host;

    @Override
    protected final Object doInBackground(Object... arg) {
      return RecommendActivity.loadNextPage(host);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result must be an Integer, or this cast throws.
        host.updateViewState((Integer)result);
    }

    protected RecommendLoadTask(RecommendActivity activity) {
        super();
        host = activity;
    }
}
