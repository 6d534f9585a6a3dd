/*
 * Lists the user's notifications. buildLayout requests them, loadNotifications parses the response
 * into the notifications list and hands it to NotificationAdapter, and onItemClick shows the
 * tapped notification in a dialog and reports it to the server as read. Any failure, or a result
 * with no valid notifications, shows a no-notifications message instead of the list.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.base.FilterableListFragment;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.NotificationItem;
import au.com.welvavan.evie.Views.NotificationDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class NotificationsPage extends FilterableListFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Created fresh in loadNotifications once a response reports 200 and null before that; the
     * adapter and onItemClick both index into it.
     */
    ArrayList<NotificationItem> notifications;
    SimpleDateFormat dateFormat;
    String imageBaseUrl;
    /**
     * Kept from onAttach for the adapter's read-state lookups.
     */
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void buildLayout(RelativeLayout relativeLayout) {
        // The page size is set before super.buildLayout runs.
        listOptions.pageSize = 100;

        super.buildLayout(relativeLayout);
        JSONObject userCredentials = AppConfig.getRequestParams(getActivity());

        showLoading();
        String url = ApiEndpoints.getNotificationsUrl();
        new NotificationsRequest(this, url).execute(userCredentials);
    }

    void loadNotifications(JSONObject result) {
        // A response that arrives after the page is detached is dropped.
        if (getActivity() == null) {
            return;
        }

        try {

            // A null result, a missing response code or a non-200 code all throw here and fall
            // through to the no-notifications message.
            int response = result.getInt("response");
            if (response != 200) {
                throw new Exception();
            }

            notifications = new ArrayList<>();
            JSONArray resultItems = result.getJSONArray("notificationList");
            int length = resultItems.length();
            // An empty array skips the list and falls through to the message, and so does an array
            // whose entries all fail to parse.
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject anItem = resultItems.getJSONObject(i);
                    NotificationItem notification = new NotificationItem();
                    if (!notification.parse(anItem)) {
                        continue;    // it wasn't valid data, ignore
                    }
                    notifications.add(notification);
                }
                if (notifications.isEmpty()) {
                    throw new Exception();
                }

                // Dates use English day and month names in the device's default time zone.
                dateFormat = new SimpleDateFormat("EEE, d MMM yyyy h:mm a", Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getDefault());

                imageBaseUrl = ApiEndpoints.imageBaseUrl;

                listView.setAdapter(new NotificationAdapter(this));
                listView.setOnItemClickListener(this);
                // Returning here is the only way to skip the message below.
                return;
            }
        } catch (Exception e) {
            // ignore and show else below
        }

        // if there are no valid notifications, show message
        showMessage(null, AppConfig.getInstance(getContext()).getText(AppLog.NO_NOTIFICATIONS), R.drawable.no_data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tapped positions are offset by one: position 0 is ignored and position n opens
        // notifications entry n-1.
        int rowPosition = position - 1;
        if (rowPosition < 0) return;

        // hide icon
        final View badge = view.findViewById(R.id.list_tracking);
        if (badge != null) {
            badge.setVisibility(View.INVISIBLE);
        }

        NotificationDialog dialog = new NotificationDialog(getActivity(), getPageModel(), notifications.get(rowPosition));
        dialog.show();

        // notify server the user has seen it
        try {
            JSONObject request = AppConfig.getRequestParams(getActivity());
            request.put("notificationId", notifications.get(rowPosition).id);

            String url = ApiEndpoints.notificationRead();
            // Failures in building or sending the read notice are ignored; the badge on this row
            // view is already hidden either way.
            new NotificationReadRequest(this, url).execute(request);
        } catch (Exception e) {
            // ignore
        }
    }
}
