/*
 * Polls for open sessions and lists them by name. initView sets up the adapter, divider, click
 * listener and loading state. onResume posts refreshTask after one second and onPause removes it.
 * loadSessions sends the request params to the sessions URL through a SessionFetchTask; if setup
 * throws, it hides loading and retries after five seconds. parseSessions replaces the sessions
 * list shared with SessionAdapter, unwraps the HeaderViewListAdapter the list view returns to
 * notify that adapter, and updates the empty message.
 */
package au.com.welvavan.evie.Core.Page;

import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.base.FilterableListFragment;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class SessionListPage extends FilterableListFragment {

    /**
     * Package-private so SessionAdapter can read it; it is replaced wholesale rather than cleared.
     */
    ArrayList<SessionItem> sessions;

    private Handler refreshHandler = new Handler();
    private Runnable refreshTask = new SessionRefreshRunnable(this);

    @Override
    public void initView(RelativeLayout view) {
        super.initView(view);

        sessions = new ArrayList<>();
        listView.setAdapter(new SessionAdapter(this));
        listView.setDivider(getResources().getDrawable(R.drawable.list_seperator_inset));
        listView.setDividerHeight(DeviceUtils.dpToPx(4, getActivity()));
        listView.setOnItemClickListener(new SessionClickListener(this));

        showLoading();
    }

    @Override
    public void onPause() {
        // Removing the pending task stops polling while the page is not visible.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // restart polling shortly after the page comes back
        if (refreshHandler != null) {
            // Removing before posting keeps at most one refresh pending, so repeated resumes don't
            // queue extra fetches.
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler.postDelayed(refreshTask, 1000);
        }
        super.onResume();
    }

    final void loadSessions() {
        AppConfig.getInstance(getActivity());
        JSONObject params = null;
        try {
            params = AppConfig.getRequestParams(getActivity());
            String url = ApiEndpoints.getSessionsUrl();

            new SessionFetchTask(this, url).execute(params);
        } catch (Exception ex) {
            // When the fragment is detached, no UI is touched and no retry is scheduled.
            if (getActivity() == null) {
                return;
            }
            hideLoading();
            // After a failure, another attempt is made in five seconds.
            scheduleRefresh();
        }
    }

    private void updateEmptyState() {
        if (sessions.size() == 0) {
            showNoDataMessage(null, "No Open Sessions");
        } else {
            hideMessage();
        }
    }

    final void scheduleRefresh() {
        if (refreshHandler != null) {
            // Same remove-then-post pattern, so calling this twice leaves only one pending run.
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler.postDelayed(refreshTask, 5000);
        }
    }

    void parseSessions(JSONObject response) {

        // A fresh list is built each time. If an entry lacks "name" or "sessionId", the loop stops
        // and only the sessions before it are kept.
        sessions = new ArrayList<>();

        try {
            JSONArray sessionArray = response.getJSONArray("sessions");
            for (int i = 0; i < sessionArray.length(); i++) {
                JSONObject session = sessionArray.getJSONObject(i);
                SessionItem sessionObj = new SessionItem(session.getString("name"), session.getString("sessionId"));
                sessions.add(sessionObj);
            }
        } catch (JSONException ex) {
        }

        ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // An empty result shows "No Open Sessions"; otherwise any earlier message is hidden.
        updateEmptyState();
    }
}
