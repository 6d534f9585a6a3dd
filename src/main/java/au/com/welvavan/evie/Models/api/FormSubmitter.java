/*
 * Posts form data as JSON to a URL through FormSubmitTask and reports the response through
 * FormResponseCallback.
 */
package au.com.welvavan.evie.Models.api;

import android.content.Context;

import au.com.welvavan.evie.Models.ConnectivityHelper;

import org.json.JSONObject;

public final class FormSubmitter {

    public interface FormResponseCallback {
        void handleFormResponse(JSONObject responseData);
    }

    private FormSubmitter() {
    }

    public static void submit(Context context, String url, JSONObject data, FormResponseCallback callback) {
        // Network type -1 counts as offline: the callback gets null at once, on the calling
        // thread, and nothing is sent.
        if (ConnectivityHelper.getNetworkType(context) == -1) {
            callback.handleFormResponse(null);
            return;
        }
        new FormSubmitTask(url, callback).execute(data);
    }
}
