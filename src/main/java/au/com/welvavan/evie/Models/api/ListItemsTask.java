/*
 * A background task that posts jsonData to requestUrl, reads the "items" list from the reply with
 * ListItem.parseList and hands it to onItemsLoaded, which subclasses implement.
 */
package au.com.welvavan.evie.Models.api;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ListItem;

import org.json.JSONObject;

import java.util.ArrayList;

public abstract class ListItemsTask extends AsyncTask<Void, Void, ArrayList<ListItem>> {

    private final String requestUrl;
    private final JSONObject jsonData;

    public ListItemsTask(String requestUrl, JSONObject jsonData) {
        this.requestUrl = requestUrl;
        this.jsonData = jsonData;
    }

    @Override
    protected ArrayList<ListItem> doInBackground(Void... params) {
        // Runs off the main thread, so the blocking post happens here; onPostExecute then delivers
        // the list on the main thread.
        return ListItem.parseList(DeviceUtils.postJson(jsonData, requestUrl), "items");
    }

    @Override
    protected void onPostExecute(ArrayList<ListItem> items) {
        onItemsLoaded(items);
    }

    public abstract void onItemsLoaded(ArrayList<ListItem> items);
}
