/*
 * Fetches the news array for the owner page's module within the configured project on a background
 * thread, then hands it to the page on the main thread.
 */
package au.com.welvavan.evie.Core.Page;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;

import org.json.JSONArray;

class NewsFetchTask extends AsyncTask<Void, Void, JSONArray> {

    final NewsPage owner;
    private final String url;

    // The page's module is the tag whose news it lists
    NewsFetchTask(NewsPage owner, Activity activity) {
        this.owner = owner;
        // The URL is built once here, so the project id in force when the task is created is the
        // one queried.
        url = ApiEndpoints.getNewsUrl() + "?projectId=" + Uri.encode(AppConfig.getInstance(activity).projectId)
                + "&tag=" + owner.getModuleId();
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        return EventsFetchTask.readArray(url);
    }

    @Override
    protected void onPostExecute(JSONArray news) {
        // A page that lost its activity while the request ran is left untouched.
        if (owner.getActivity() == null) {
            return;
        }
        owner.hideLoading();
        owner.populateList(news);
    }
}
