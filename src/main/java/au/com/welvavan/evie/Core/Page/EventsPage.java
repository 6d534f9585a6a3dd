/*
 * Builds a list of events from a JSON array, with one group of name, date and link rows per event.
 * initView shows the loading state and starts an EventsFetchTask, giving it the page and a URL
 * read from the app config. populateEvents renders the array it is given, or a message if the
 * array is null or empty. onClick opens the URL stored on a tapped link button in the browser.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BrowserUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class EventsPage extends BaseContentPage implements View.OnClickListener {

    @Override
    public void initView(RelativeLayout view) {
        super.initView(view);

        // The URL is config field 2 for this page's template and module; templateInfo and moduleId
        // are inherited from BaseContentPage.
        String url = AppConfig.getInstance(getActivity()).getField(templateInfo.templateId, moduleId, 2);
        showLoading();
        (new EventsFetchTask(this, url, true)).execute();
    }

    void populateEvents(JSONArray jsonArray) {

        // A detached fragment has no activity, and the ListBuilder, inflater and config lookups
        // below all need one, so nothing is drawn.
        if (getActivity() == null) {
            return;
        }

        // Null and empty are told apart: null shows the load-failure text and an empty array shows
        // config text 6. Both return before any group is opened.
        if (jsonArray == null) {
            addMessageLayout(null, AppConfig.getInstance(this.getContext()).getText(AppLog.EVENTS_LOAD_FAILED), R.drawable.no_data);
            return;
        }
        if (jsonArray.length() == 0) {
            addMessageLayout(null, AppConfig.getInstance(this.getContext()).getText(6), R.drawable.no_data);
            return;
        }

        ListBuilder lb = new ListBuilder(getActivity(), contentLayout);
        lb.beginGroup();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        try {
            // Locale.ENGLISH keeps the day and month names in English on any device. A
            // "yyyy-MM-dd" value is shown as a short weekday, short month, unpadded day and year.
            SimpleDateFormat sourceDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat targetDateFormatter = new SimpleDateFormat("EEE MMM d, yyyy", Locale.ENGLISH);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Separators go only between events, so n events get n-1 separators.
                if (i > 0) {
                    lb.addSeparator();
                }
                JSONObject event = jsonArray.getJSONObject(i);
                lb.addHeader(event.getString("EventName"), false, true);

                Date startDate = sourceDateFormatter.parse(event.getString("StartDate"));
                Date endDate = sourceDateFormatter.parse(event.getString("EndDate"));
                // Both dates are parsed from day-only strings, so equal Date values mean a one-day
                // event and a single date is shown. Otherwise the subtitle reads "start - end".
                if (startDate.equals(endDate)) {
                    lb.addSubtitle(targetDateFormatter.format(startDate), true);
                } else {
                    lb.addSubtitle(targetDateFormatter.format(startDate) + " - " + targetDateFormatter.format(endDate), true);
                }
                // The page itself is the click listener, so onClick below handles every event's
                // link button.
                lb.addLinkButton(inflater, AppConfig.getInstance(this.getContext()).getText(AppLog.WEBSITE_LABEL), event.getString("WebLink"), "bi_5.png", this);

            }
        } catch (JSONException ex) {
            // A missing key or a date that doesn't match the pattern stops the loop. Rows for
            // earlier events stay, and a parse-failure title is added after them.
            lb.addTitle(AppConfig.getInstance(this.getContext()).getText(AppLog.EVENTS_PARSE_FAILED), false, true);
        } catch (ParseException ex) {
            lb.addTitle(AppConfig.getInstance(this.getContext()).getText(AppLog.EVENTS_PARSE_FAILED), false, true);
        }

        // Reached on both the success and the failure path, so the group is always closed once it
        // has been opened.
        lb.endGroup();

        // The layout animation runs only on the first population; clearing the inherited flag
        // stops later rebuilds from animating.
        if (animateOnLoad) {
            contentLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this.getActivity(), R.anim.table_layout));
            animateOnLoad = false;
        }
    }

    @Override
    public void onClick(View view) {

        try {
            // the link button carries its URL as the view tag
            String url = (String) view.getTag();
            // Any exception from the cast or from opening the link ends in the short toast below
            // instead of escaping the click handler.
            BrowserUtils.openUrl(getActivity(), url);

        } catch (Exception ex) {
            Toast.makeText(getActivity(), AppConfig.getInstance(this.getContext()).getText(AppLog.LINK_OPEN_FAILED), Toast.LENGTH_SHORT).show();
        }
    }
}
