/*
 * Fetches a JSON array of events off the main thread and hands it to the owning EventsPage, which
 * first hides its loading view.
 */
package au.com.welvavan.evie.Core.Page;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;

class EventsFetchTask extends AsyncTask<Void, Void, JSONArray> {

    final EventsPage owner;
    private final String url;

    EventsFetchTask(EventsPage owner, String url, boolean relativeToApi) {
        this.owner = owner;
        // With relativeToApi set, the URL is first resolved through ApiEndpoints.
        this.url = relativeToApi ? ApiEndpoints.resolve(url) : url;
    }

    /**
     * A failed fetch gives null, and text that is not a JSON array is logged and also gives null,
     * so populateEvents can receive null.
     */
    static JSONArray readArray(String url) {
        String text = DeviceUtils.fetchText(url);
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException ex) {
            AppLog.error("Not a list: " + url);
            return null;
        }
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        return readArray(url);
    }

    @Override
    protected void onPostExecute(JSONArray events) {
        // A detached page gets nothing, not even hideLoading.
        if (owner.getActivity() == null) {
            return;
        }
        owner.hideLoading();
        owner.populateEvents(events);
    }
}
