/*
 * Fetches the user's sessions from the my-sessions endpoint and lists them grouped by status.
 * buildPage shows a loading message and starts a LoadSessionsTask, whose result goes to
 * loadSessions. loadSessions parses each session into a SessionItem, sorts it into one of five
 * status lists, and builds one section. Within that section, addSessionGroup adds a header and
 * sorted rows for each non-empty group. Each row carries its SessionItem as its tag, and onClick
 * opens either the session module or a confirmation web page depending on status.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BrowserUtils;
import au.com.welvavan.evie.Models.JsonPostTask;
import au.com.welvavan.evie.Models.SessionComparator;
import au.com.welvavan.evie.Models.SessionFormatter;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class SessionsPage extends BaseContentPage implements View.OnClickListener {

    @Override
    public void buildPage(RelativeLayout pageLayout) {
        super.buildPage(pageLayout);
        AppConfig appConfig = AppConfig.getInstance(getActivity());
        JSONObject postData = AppConfig.getRequestParams(getActivity());
        showLoading(appConfig.getString(8));
        // Rows are built later, in loadSessions, once the task returns.
        new LoadSessionsTask(ApiEndpoints.mySessionsUrl()).execute(postData);
    }

    private void loadSessions(JSONObject responseObject){

        hideLoading();

        ArrayList<SessionItem> unavailableSessions = new ArrayList<SessionItem>();
        ArrayList<SessionItem> currentSessions = new ArrayList<SessionItem>();
        ArrayList<SessionItem> proposedSessions = new ArrayList<SessionItem>();
        ArrayList<SessionItem> preferenceSessions = new ArrayList<SessionItem>();
        ArrayList<SessionItem> completedSessions = new ArrayList<SessionItem>();

        try{
            // A null result, a missing "response" key, or any code other than 200 shows the
            // load-failed message and builds no list.
            if(responseObject == null || !responseObject.has("response") || responseObject.getInt("response") != 200) {
                showMessage(null, AppConfig.getInstance(getContext()).getString(AppLog.SESSIONS_LOAD_FAILED), R.drawable.no_data);

                return;
            }

            JSONArray sessionsArray = responseObject.getJSONArray("sessions");

            // An empty array shows the no-sessions message instead of an empty list.
            if(sessionsArray == null || sessionsArray.length() == 0) {
                showMessage(null, AppConfig.getInstance(getContext()).getString(AppLog.NO_SESSIONS), R.drawable.no_data);
                return;
            }

            for(int a = 0;a < sessionsArray.length(); a++) {
                JSONObject sessionObject = sessionsArray.getJSONObject(a);

                // parentModuleId, sessionId and status are read with getInt, so a missing key
                // throws JSONException and ends the loop.
                SessionItem session = new SessionItem(this);
                session.parentModuleId = sessionObject.getInt("parentModuleId");
                session.sessionId = sessionObject.getInt("sessionId");
                session.status = sessionObject.getInt("status");

                // Status codes 0 to 4 choose a group; a session with any other status is parsed
                // but never shown.
                switch(session.status) {
                    case 2:
                        proposedSessions.add(session);
                        break;
                    case 3:
                        completedSessions.add(session);
                        break;
                    case 1:
                        preferenceSessions.add(session);
                        break;
                    case 4:
                        currentSessions.add(session);
                        break;
                    case 0:
                        unavailableSessions.add(session);
                        break;
                }
            }
        } catch (JSONException e) {
        }

        // Also reached after a JSONException, so the list is built from whatever sessions were
        // grouped before it was thrown.
        AppConfig appConfig = AppConfig.getInstance(getActivity());
        ListBuilder listBuilder = new ListBuilder(getActivity(), contentLayout);

        listBuilder.startSection();

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Groups appear in this order, status 2, 1, 3, 0 and then 4, whatever order the server
        // returned.
        addSessionGroup(proposedSessions, listBuilder, inflater, appConfig.getString(105));
        addSessionGroup(preferenceSessions, listBuilder, inflater, appConfig.getString(104));
        addSessionGroup(completedSessions, listBuilder, inflater, appConfig.getString(106));
        addSessionGroup(unavailableSessions, listBuilder, inflater, appConfig.getString(103));
        addSessionGroup(currentSessions, listBuilder, inflater, appConfig.getString(107));

        listBuilder.endSection();

        if(animateOnLoad)
        {
            contentLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),
                    R.anim.table_layout));
            animateOnLoad = false;
        }
    }

    private void addSessionGroup(ArrayList<SessionItem> sessionGroup, ListBuilder listBuilder, LayoutInflater inflater, String headerText) {

        AppConfig appConfig = AppConfig.getInstance(getActivity());

        View sessionView;
        View iconView;
        String description = "";
        String line2Text;

        // An empty group adds nothing, not even its header.
        if(sessionGroup.size() <= 0) {
            return;
        }

        // Sorts the caller's list in place with SessionComparator before the header and rows are
        // added.
        Collections.sort(sessionGroup, new SessionComparator(getActivity()));
        listBuilder.addText(headerText, true, true);

        for(SessionItem session : sessionGroup) {
            Session profileItem;
            line2Text = "";

            // A session without a parent gets an empty second line; otherwise the line is the
            // parent's module string at index 1, a newline, then the formatted session details.
            profileItem = DataStore.getParent(getActivity(), session.getTemplateId(), session.getModuleId());
            if(profileItem != null) {
                description = appConfig.getModuleString(profileItem.getTemplateId(), profileItem.getModuleId(), 1) + "\n";
                line2Text = description + SessionFormatter.formatDetails(session.getTemplateId(), session.getModuleId(), appConfig);
            }

            // The session is passed as the row's tag so onClick can read it back from the clicked
            // view.
            sessionView = listBuilder.addItem(inflater, appConfig.getItemString(session, 1), line2Text, this, session);

            if(sessionView != null) {
                iconView = sessionView.findViewById(R.id.list_image);
                ((ImageView)iconView).setImageResource(R.drawable.blank_schedule);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            SessionItem session = (SessionItem)v.getTag();
            String confirmUri;

            // Statuses 2 and 1 open module 550 for the session id and status 3 opens the
            // confirmation page; statuses 0 and 4 do nothing on click.
            if (session.status == 2 || session.status == 1) {
                openModule(550, session.sessionId, null);
                return;
            }

            if (session.status == 3) {
                // The confirm URL format receives the session id and then the auth token, in that
                // order.
                confirmUri = String.format(Locale.ENGLISH, ApiEndpoints.sessionConfirmUrlFormat(), session.sessionId, AppConfig.getAuthToken(getActivity()));
                BrowserUtils.openWebPage(getPageModel(), AppConfig.getInstance(getContext()).getString(AppLog.SESSION_CONFIRM_TITLE), confirmUri, nestingLevel);
                return;
            }
        } catch (Exception e) {
        }
    }

    class LoadSessionsTask extends JsonPostTask {
        public LoadSessionsTask(String url) {
            super(url);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The result may be null, and loadSessions treats that as a load failure.
            loadSessions(result);
        }
    }

}
