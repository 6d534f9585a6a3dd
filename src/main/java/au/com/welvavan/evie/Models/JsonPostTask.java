/*
 * AsyncTask that posts its first JSON argument, or an empty object when none or null is given, to
 * the url through DeviceUtils.postJson off the main thread.
 */
package au.com.welvavan.evie.Models;

import android.os.AsyncTask;

import org.json.JSONObject;

public class JsonPostTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private final String url;

    public JsonPostTask(String url) {
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        return DeviceUtils.postJson(params.length > 0 && params[0] != null ? params[0] : new JSONObject(), url);
    }
}
