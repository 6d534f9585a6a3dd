/*
 * Fetches posts for a hashtag off the main thread, with the project id and hashtag URL-encoded
 * into the timeline query, and takes the statuses array from the JSON reply. Back on the main
 * thread it hides the loading bar, then either fills the ListView that is the first child of the
 * fragment's content or shows a toast. The toast shows a connection error when the fetch or parse
 * failed, and configuration text 6 when the array is empty.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TimelineLoader extends AsyncTask<Void, Void, JSONArray> {

    final SocialMediaFragment fragment;
    private final String url;

    TimelineLoader(SocialMediaFragment fragment, Context context, String hashtag) {
        this.fragment = fragment;
        url = ApiEndpoints.getTimelineUrl() + "?projectId=" + Uri.encode(AppConfig.getInstance(context).projectId)
                + "&q=" + Uri.encode(hashtag);
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        String text = DeviceUtils.fetchText(url);
        try {
            // A null fetch result and a reply without statuses both end as null.
            return text == null ? null : new JSONObject(text).getJSONArray("statuses");
        } catch (JSONException ex) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray tweets) {
        // Skips the UI work once the fragment has lost its activity.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.loadingBar.setVisibility(View.GONE);
        if (tweets == null || tweets.length() == 0) {
            AppConfig config = AppConfig.getInstance(fragment.getActivity());
            Toast.makeText(fragment.getActivity(), config.getText(tweets == null ? AppLog.CONNECTION_ERROR : 6), Toast.LENGTH_LONG).show();
        } else if (fragment.socialContent.getChildAt(0) instanceof ListView) {
            ((ListView) fragment.socialContent.getChildAt(0)).setAdapter(new TimelineAdapter(fragment.getActivity(), tweets));
        }
    }
}
